package com.igaworks.adpopcorn;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the complete-reward request body from the app key, the saved usn and what the pending
 * reward answer said, signed with the hash key.
 */
class UnityParamBuilder
{
  private String appKey;
  private String hashKey;
  private Context context;

  /**
   * Call this before buildCompleteRewardRequest, which reads the saved usn through this context.
   */
  void init(String appKey, String hashKey, Context context) {
    this.appKey = appKey;
    this.hashKey = hashKey;
    this.context = context;
  }

  /** participationId may be null (not sent). */
  JSONObject buildCompleteRewardRequest(String clientCode, String pendingRewardId, String participationId, String rewardKey, String adId) throws JSONException {
    // Uses the saved usn, or "" if none was saved, and the same string goes into both the body and
    // the sign.
    String usn = PrefsManager.getInstance().getString(this.context, "adpopcorn_parameter", "adpopcorn_sdk_usn", "");
    JSONObject json = new JSONObject();
    json.put("app_key", this.appKey);
    json.put("usn", usn);
    json.put("adid", adId);
    json.put("client_code", clientCode);
    json.put("pending_reward_id", pendingRewardId);
    // JSONObject.put with a null value removes the key, so a null participationId is left out of
    // the body.
    json.put("participation_id", participationId);
    json.put("reward_key", rewardKey);
    // Signed text for "app1", "u7", "d", "p1", "rk1" is "app1u7dp1rk1". The client code and
    // participation id are not signed.
    json.put("sign", DeviceInfo.createSign(this.hashKey, this.appKey + usn + adId + pendingRewardId + rewardKey));
    return json;
  }
}
