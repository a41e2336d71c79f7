/*
 * Parses the JSON of a pending-reward answer into reward items and keeps its top-level fields for
 * later reads. parse must run first: until it does, the getters return false, 0 or null. A missing
 * field falls back to false, 0 or the empty string rather than failing. Text that is not a JSON
 * object, or a RewardItems entry that is not an object, throws JSONException.
 */
package com.igaworks.adpopcorn;

import android.content.Context;

import com.igaworks.adpopcorn.cores.model.APClientRewardItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the pending-reward answer:
 * {Result, ResultCode, ResultMsg, PendingRewardID, ParticipationID, ClientCode,
 *  RewardItems: [{CampaignKey, CampaignTitle, RewardKey, Quantity}]}.
 */
class RewardListParser
{
  private final Context context;
  private final String json;
  private boolean result;
  private int resultCode;
  private String resultMessage;
  private String pendingRewardId;
  private String participationId;
  private String clientCode;

  RewardListParser(Context context, String json) {
    this.context = context;
    this.json = json;
  }

  List<APClientRewardItem> parse() throws JSONException {
    JSONObject root = new JSONObject(this.json);
    this.result = root.optBoolean("Result", false);
    this.resultCode = root.optInt("ResultCode", 0);
    this.resultMessage = root.optString("ResultMsg", "");
    this.pendingRewardId = root.optString("PendingRewardID", "");
    this.participationId = root.optString("ParticipationID", "");
    this.clientCode = root.optString("ClientCode", "");

    List<APClientRewardItem> items = new ArrayList<APClientRewardItem>();
    // A missing or non-array RewardItems leaves the list empty, so an answer with Result true can
    // still give zero items.
    JSONArray list = root.optJSONArray("RewardItems");
    if (list != null) {
      for (int i = 0; i < list.length(); i++) {
        JSONObject item = list.getJSONObject(i);
        items.add(new APClientRewardItem(item.optString("CampaignKey", ""), item.optString("CampaignTitle", ""),
            item.optString("RewardKey", ""), item.optInt("Quantity", 0)));
      }
    }
    // For example, an answer with two RewardItems logs "pending reward items : 2" and returns both
    // items in array order.
    DebugLogger.log(this.context, "ADPOPCORN_CLIENT_REWARD", "pending reward items : " + items.size(), 3);
    return items;
  }

  boolean getResult() {
    return this.result;
  }

  int getResultCode() {
    return this.resultCode;
  }

  String getResultMessage() {
    return this.resultMessage;
  }

  String getPendingRewardId() {
    return this.pendingRewardId;
  }

  String getParticipationId() {
    return this.participationId;
  }

  String getClientCode() {
    return this.clientCode;
  }
}
