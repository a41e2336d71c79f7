/*
 * Parses the complete-reward answer into its result, reward key and quantity, which the getters
 * return once parse has run. Missing fields become false, the empty string and 0. Text that is not
 * a JSON object makes parse throw JSONException.
 */
package com.igaworks.adpopcorn;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the complete-reward answer: {Result, RewardKey, Quantity}.
 */
class RewardResultParser
{
  private final Context context;
  private final String json;
  private boolean result;
  private String rewardKey;
  private int rewardAmount;

  RewardResultParser(Context context, String json) {
    this.context = context;
    this.json = json;
  }

  void parse() throws JSONException {
    JSONObject root = new JSONObject(this.json);
    this.result = root.optBoolean("Result", false);
    this.rewardKey = root.optString("RewardKey", "");
    this.rewardAmount = root.optInt("Quantity", 0);
    DebugLogger.log(this.context, "ADPOPCORN_CLIENT_REWARD", "complete reward result : " + this.result, 3);
  }

  boolean getResult() {
    return this.result;
  }

  int getRewardAmount() {
    return this.rewardAmount;
  }

  String getRewardKey() {
    return this.rewardKey;
  }
}
