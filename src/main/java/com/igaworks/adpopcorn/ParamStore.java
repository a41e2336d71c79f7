package com.igaworks.adpopcorn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the app key, usn and hash key, and builds the pending-reward request body from them,
 * signed with the hash key.
 */
class ParamStore
{
  private String appKey;
  private String usn;
  private String hashKey;

  void setKeys(String appKey, String usn, String hashKey) {
    this.appKey = appKey;
    this.usn = usn;
    this.hashKey = hashKey;
  }

  /** Returns null while no app key or hash key is known. */
  JSONObject buildPendingRewardRequest(String adId) throws JSONException {
    if ((this.appKey == null) || (this.hashKey == null))
      return null;
    // A missing usn is sent and signed as "", so the body and the signed text agree: app key
    // "app1", no usn and ad id "d" sign "app1d".
    String usn = (this.usn == null) ? "" : this.usn;
    JSONObject json = new JSONObject();
    json.put("app_key", this.appKey);
    json.put("usn", usn);
    json.put("adid", adId);
    json.put("sign", DeviceInfo.createSign(this.hashKey, this.appKey + usn + adId));
    return json;
  }
}
