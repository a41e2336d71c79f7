package com.igaworks.adpopcorn;

import android.content.Context;
import android.os.Build;

import com.igaworks.adpopcorn.cores.common.APUpdateLog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the SDK sends about this app and user: app and hash key, usn, market, network, whether a
 * carrier store is installed, and the advertising id once it is known.
 */
public class AdRequestParams
{
  private final Context context;
  /**
   * Strings start as "" so their keys always appear in the JSON.
   */
  private String appKey = "";
  private String hashKey = "";
  private String usn = "";
  private String market = "";
  private String network = "";
  private boolean storeInstalled = false;
  private final Map<String, String> extraParameters = new LinkedHashMap<String, String>();

  public AdRequestParams(Context context) {
    this.context = context;
  }

  public String getAppKey() {
    return this.appKey;
  }

  public void setAppKey(String appKey) {
    this.appKey = appKey;
  }

  public String getHashKey() {
    return this.hashKey;
  }

  public void setHashKey(String hashKey) {
    this.hashKey = hashKey;
  }

  public String getUsn() {
    return this.usn;
  }

  public void setUsn(String usn) {
    this.usn = usn;
  }

  public void setMarket(String market) {
    this.market = market;
  }

  public void setNetwork(String network) {
    this.network = network;
  }

  public void setStoreInstalled(boolean storeInstalled) {
    this.storeInstalled = storeInstalled;
  }

  /** An app-key or hash-key name (adpopcorn_ or igaworks_) changes that key; others are kept as they are. */
  public void setParameter(String key, String value) {
    // key must not be null: equals is called on it.
    if ((key.equals("adpopcorn_app_key")) || (key.equals("igaworks_app_key")))
      this.appKey = value;
    else if ((key.equals("adpopcorn_hash_key")) || (key.equals("igaworks_hash_key")))
      this.hashKey = value;
    else
      this.extraParameters.put(key, value);
  }

  /**
   * Only reads the kept id; it does not start a fetch.
   */
  public boolean isAdIdReady() {
    return AdInfoProvider.getInstance(this.context).getKnownAdInfo() != null;
  }

  /** The advertising id, or "" while it is not known. */
  public String getAdId() {
    AdIdClient.AdInfo adInfo = AdInfoProvider.getInstance(this.context).getKnownAdInfo();
    return (adInfo == null) ? "" : adInfo.getId();
  }

  /** What the offerwall page asks for. */
  public JSONObject getParameterJson(Context context) throws JSONException {
    // Read fresh on each call, so it replaces any value given to setNetwork.
    this.network = DeviceInfo.getNetworkType(context);
    JSONObject json = new JSONObject();
    json.put("app_key", this.appKey);
    json.put("usn", this.usn);
    // Stays "" until AdInfoProvider has fetched an id.
    json.put("adid", getAdId());
    json.put("market", this.market);
    json.put("network", this.network);
    json.put("store_installed", this.storeInstalled);
    json.put("sdk_version", APUpdateLog.SDK_VERSION);
    json.put("os_version", Build.VERSION.RELEASE);
    json.put("model", Build.MODEL);
    // Extras go in last, so an extra named like a standard key, for example "usn", replaces it.
    for (Map.Entry<String, String> entry : this.extraParameters.entrySet())
      json.put(entry.getKey(), entry.getValue());
    return json;
  }

  /** The same, with the campaign keys the page is to show only. */
  public JSONObject getFilteredParameterJson(Context context, List campaignKeys) throws JSONException {
    JSONObject json = getParameterJson(context);
    // Added after the extras, so it replaces any extra of the same name.
    json.put("filter_campaign_keys", new JSONArray(campaignKeys));
    return json;
  }
}
