/*
 * Reads the app key, hash key, market and reward server type from manifest metadata, builds one
 * shared instance, and relays SDK events to listeners the host registers. Network work goes
 * through a NetworkRequester created on first use, with this object as the ResponseListener, and
 * onNetResponseListener routes replies by request code: 15 pending rewards, 16 reward completion,
 * 20 action upload, 24 participation. Client rewards take two steps: requestPendingReward fetches
 * pending items, whose parse stores the client code, pending reward id and participation id in
 * clientRewardState, and a later didGiveRewardItem sends those ids back. Actions are queued as a
 * JSON array string in preferences until an "open_offerwall" action flushes them, and the queue is
 * emptied only after a reply with Result true. When the advertising id is not ready yet, reward
 * requests fetch it on a background thread and send from its callback.
 */
package com.igaworks.adpopcorn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;

import com.igaworks.adpopcorn.cores.common.APUpdateLog;
import com.igaworks.adpopcorn.cores.model.APClientRewardItem;
import com.igaworks.adpopcorn.interfaces.IAPBridgeRewardInfoCallbackListener;
import com.igaworks.adpopcorn.interfaces.IAPCampaignDetailPageEventListener;
import com.igaworks.adpopcorn.interfaces.IAPClientRewardCallbackListener;
import com.igaworks.adpopcorn.interfaces.IAPRewardInfoCallbackListener;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener;
import com.igaworks.adpopcorn.interfaces.IAdPopcornParticipateEventListener;
import com.igaworks.adpopcorn.interfaces.IOnestoreEventListener;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own client-reward listener, so results parsed from network replies pass through
 * the same onGetRewardInfo and onDidGiveRewardItemResult methods that forward to the host's
 * listener.
 */
public class AdPopcornSdk
  implements IAPClientRewardCallbackListener, NetworkRequester.ResponseListener
{
  /**
   * Static because openUrl is static; it is written by setActivity, and until then openUrl returns
   * false.
   */
  private static Activity activity;
  private final String logTag = "ADPOPCORN";
  private final String clientRewardLogTag = "ADPOPCORN_CLIENT_REWARD";
  /**
   * Package-visible so the reward tasks in this package can hand it to AdInfoProvider from their
   * background threads.
   */
  Context context;
  private SdkCore session;
  private AdRequestParams appConfig;
  private IAdPOPcornEventListener eventListener = null;
  private IAPClientRewardCallbackListener clientRewardListener = null;
  private IOnestoreEventListener onestoreListener = null;
  /**
   * The constructor and setConfigValue key paramStore and unityParamBuilder with the app key and
   * hash key; applyUserId rekeys only paramStore, because unityParamBuilder's init takes no usn.
   */
  private ParamStore paramStore = new ParamStore();
  private UnityParamBuilder unityParamBuilder = new UnityParamBuilder();
  /**
   * Filled by parseRewardItems from each pending-reward reply; the completion requests read it
   * back, so they carry the ids from the latest parsed pending reply.
   */
  private ClientRewardState clientRewardState = new ClientRewardState();
  /**
   * Set by getInstance when the manifest reward server type is "client"; requestPendingReward
   * sends nothing unless this is true and a client reward listener is set.
   */
  private boolean clientRewardEnabled = false;
  private IAPCampaignDetailPageEventListener campaignDetailListener;
  private IAdPopcornParticipateEventListener participateListener;
  private NetworkRequester requester;
  /**
   * Each constructor call overwrites this, so the most recently built AdPopcornSdk is the one
   * getInstance returns.
   */
  private static AdPopcornSdk instance;
  private boolean sdkEnabled = false;
  /**
   * Switches the action upload and the reward-summary queries to the staging host; the pending,
   * complete and participate endpoints use a fixed host whatever this is.
   */
  public static boolean useStaging;
  private int serverType = 0;
  private String userId = "";

  /**
   * Registers itself as the shared instance before anything else, then records the network type on
   * the config and keys both parameter builders. Any exception in that block is swallowed, so
   * construction still goes on to log the version and app key.
   */
  public AdPopcornSdk(Context context, AdRequestParams appConfig) {
    this.context = context;
    instance = this;

    // Runs on every construction, not only the first, whenever SdkCore hands back an instance.
    this.session = SdkCore.getInstance();
    if (this.session != null) {
      this.session.initialize();
    }
    try
    {
      this.context = context;
      this.appConfig = appConfig;
      this.appConfig.setNetwork(DeviceInfo.getNetworkType(context));

      if (this.paramStore == null) {
        this.paramStore = new ParamStore();
      }
      this.paramStore.setKeys(this.appConfig.getAppKey(), this.appConfig.getUsn(), this.appConfig.getHashKey());
      if (this.unityParamBuilder == null) {
        this.unityParamBuilder = new UnityParamBuilder();
      }
      this.unityParamBuilder.init(this.appConfig.getAppKey(), this.appConfig.getHashKey(), this.context);
    }
    catch (Exception ignored)
    {
    }
    DebugLogger.logInfo(context, "AP_OFFER", "adpopcorn sdk version : " + APUpdateLog.SDK_VERSION, 3);
    DebugLogger.logInfo(context, "AP_OFFER", "adpopcorn sdk app key : " + this.appConfig.getAppKey(), 3);
    // Logs a fixed mask in place of the hash key, so the key itself is never written to the log.
    DebugLogger.logInfo(context, "AP_OFFER", "adpopcorn sdk hash key : ****", 3);
  }

  /**
   * Starts an ACTION_VIEW intent for the URL in a new task from the stored activity. Returns true
   * only once startActivity has been called without throwing; it returns false when no activity is
   * stored or when the start throws, for example with ActivityNotFoundException when nothing
   * handles the URI.
   */
  public static boolean openUrl(String url) {
    try {
      if (activity != null) {
        Intent myIntent = new Intent("android.intent.action.VIEW");
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myIntent.setData(Uri.parse(url));
        activity.startActivity(myIntent);
        return true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Uploads every queued action in one POST with request code 20. The stored list is not cleared
   * here but in callbackCollectAction, after the server answers Result true, so a failed upload
   * leaves the queue for the next flush.
   */
  public void flushActionQueue() {
    try {
      String str_action = PrefsManager.getInstance().getString(this.context, "adpopcorn_action", "collected_action_list", "");

      // With an empty or missing queue nothing is sent, so no code 20 reply follows.
      if ((str_action == null) || (str_action.isEmpty())) {
        return;
      }
      DebugLogger.log(this.context, "ADPOPCORN", "flushAdPopcornAction activity exists", 2);

      // A malformed stored string throws JSONException, which the catch below swallows, and the
      // stored queue stays as it is.
      JSONArray json_action_list = new JSONArray(str_action);
      if (this.requester == null) {
        this.requester = new NetworkRequester(this.context);
      }
      String requestURL = useStaging ? "https://apapi-staging.adpopcorn.com/ap/v1/sdk/behavior/action" : "https://apapi.adpopcorn.com/ap/v1/sdk/behavior/action";
      this.requester.postArray(20, requestURL, "action", json_action_list, this);
    } catch (Exception ignored) {
    }
  }

  public AdRequestParams getConfig() {
    return this.appConfig;
  }

  /**
   * Gates requestPendingReward, and checkClientRewardConfig also checks it when the manifest asks
   * for client rewards.
   */
  public boolean hasClientRewardListener() {
    return this.clientRewardListener != null;
  }

  public void notifyAgreePrivacy() {
    if (this.eventListener != null) {
      DebugLogger.logInfo(this.context, "AP_OFFER", "called OnAgreePrivacy", 3);
      this.eventListener.OnAgreePrivacy();
    }
  }

  /**
   * Unlike the other notify methods, this one informs both the general event listener and the
   * onestoreListener, each only when it is set.
   */
  public void notifyClosedOfferWall() {
    if (this.eventListener != null) {
      DebugLogger.logInfo(this.context, "AP_OFFER", "called onClosedOfferWallPage", 3);
      this.eventListener.OnClosedOfferWallPage();
    }

    if (this.onestoreListener != null) {
      DebugLogger.logInfo(this.context, "AP_OFFER", "called onClosedOfferWallPage : " + this.onestoreListener, 3);
      this.onestoreListener.OnClosedOfferWallPage();
    }
  }

  public void notifyDisagreePrivacy() {
    if (this.eventListener != null) {
      DebugLogger.logInfo(this.context, "AP_OFFER", "called onDisagreePrivacy", 3);
      this.eventListener.OnDisagreePrivacy();
    }
  }

  /**
   * Forwards to the host's listener; callbackOnRewardCompleted reaches the host through here, and
   * the result is dropped when no listener is set.
   */
  @Override
  public void onDidGiveRewardItemResult(boolean result, String rewardKey, int rewardAmount, String userId)
  {
    if (this.clientRewardListener != null)
      this.clientRewardListener.onDidGiveRewardItemResult(result, rewardKey, rewardAmount, userId);
  }

  @Override
  public void onGetRewardInfo(boolean result, String userId, APClientRewardItem[] rewardItems)
  {
    if (this.clientRewardListener != null)
      this.clientRewardListener.onGetRewardInfo(result, userId, rewardItems);
  }

  /**
   * Routes replies from every request sent with this object as listener: 16 reward completion, 15
   * pending rewards, 24 participation, 20 action upload; the other listed codes do nothing. Code
   * 39 replies from the reward-summary queries never arrive here, because those requests carry
   * their own anonymous listeners.
   */
  @Override
  public void onNetResponseListener(int requestCode, NetResponse response)
  {
    switch (requestCode) {
    case 16:
      callbackOnRewardCompleted(response);
      break;
    case 15:
      callbackGetPendingRewardItems(response);
      break;
    case 24:
      callbackTryParticipate(response);
      break;
    case 20:
      callbackCollectAction(response);
    case 17:
    case 18:
    case 19:
    case 21:
    case 22:
    case 23: }
  }

  /**
   * Builds the pending-reward body from paramStore's app key, usn and hash key plus the ad id. A
   * null body sends nothing, so no callbackGetPendingRewardItems call follows.
   */
  private void sendPendingClientReward(String adId) { try { JSONObject json_root = this.paramStore.buildPendingRewardRequest(adId);

      DebugLogger.log(this.context, "ADPOPCORN_CLIENT_REWARD", "sendPendingClientRewardRequest", 3);

      if (json_root != null) {
        if (this.requester == null) {
          this.requester = new NetworkRequester(this.context);
        }
        String requestURL = "https://apapi.adpopcorn.com/ap/v1/sdk/media/clientpendingreward";
        // callbackOnRewardCompleted reads the response tag, but pending replies never read it, so
        // an empty tag is passed here.
        this.requester.postWithTag(15, requestURL, json_root, "", this);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Applies a market saved in preferences. The sentinel default means nothing was saved, and then
   * the market that getInstance took from manifest metadata stays in place.
   */
  public void restoreMarket(Context context)
  {
    try {
      String market = PrefsManager.getInstance().getString(context, "adpopcorn_parameter", "adpopcorn_sdk_market", "__UNDEFINED__MARKET__");
      if (!(market.equals("__UNDEFINED__MARKET__")))
        setMarket(market);
    }
    catch (Exception ignored) {
    }
  }

  public void setMarket(String market) {
    if (this.appConfig != null)
      this.appConfig.setMarket(market);
  }

  public void notifyCompletedCampaign()
  {
    if (this.eventListener != null) {
      DebugLogger.logInfo(this.context, "AP_OFFER", "called OnCompletedCampaign", 3);
      this.eventListener.OnCompletedCampaign();
    }
  }

  /**
   * Reports that the host granted the reward. If the ad id is already known, the completion is
   * sent at once; otherwise CompleteRewardTask fetches the ad id on a new thread and sends the
   * completion from its callback. Either way the reply comes back as request code 16, tagged with
   * rewardKey.
   */
  public void didGiveRewardItem(String rewardKey) {
    DebugLogger.log(this.context, "ADPOPCORN_CLIENT_REWARD", "didGiveRewardItem", 3);
    try {
      if (this.appConfig.isAdIdReady())
        sendCompleteClientRewardRequest(rewardKey, this.appConfig.getAdId());
      else
        new Thread(new CompleteRewardTask(this, rewardKey)).start();
    }
    catch (Exception e) {
      DebugLogger.log(this.context, "ADPOPCORN_CLIENT_REWARD", "didGiveRewardItem Exception - \n " + e.getMessage(), 0);
      e.printStackTrace();
    }
  }

  public void notifyParticipatedSuccess(String trackingID, String campaignKey, String mediaUserID) {
    if (this.onestoreListener != null)
      this.onestoreListener.OnParticipatedSuccess(trackingID, campaignKey, mediaUserID);
  }

  /**
   * Updates the usn on the config and rekeys paramStore, so later pending-reward bodies carry the
   * new user; unityParamBuilder is left alone because its init takes no usn.
   */
  public void applyUserId(String usn)
  {
    try
    {
      if (this.appConfig != null) {
        this.appConfig.setUsn(usn);
      }
      if ((this.paramStore != null) && (this.appConfig != null)) {
        this.paramStore.setKeys(this.appConfig.getAppKey(), this.appConfig.getUsn(), this.appConfig.getHashKey());
      }
    }
    catch (Exception ignored)
    {
    }
  }

  public void notifyCampaignDetailClosed(String campaignKey) {
    if (this.campaignDetailListener != null)
      this.campaignDetailListener.OnClosed(campaignKey);
  }

  /**
   * Stores any key/value on the config. Only an app key or hash key change, under either of its
   * two accepted names, rebuilds both parameter builders; other keys only update the config. With
   * a null config the call is ignored.
   */
  public void setConfigValue(String key, String value)
  {
    try {
      if (this.appConfig == null)
        return;
      this.appConfig.setParameter(key, value);

      if ((key.equals("igaworks_app_key")) || (key.equals("adpopcorn_app_key"))) {
        this.paramStore.setKeys(this.appConfig.getAppKey(), this.appConfig.getUsn(), this.appConfig.getHashKey());
        this.unityParamBuilder.init(this.appConfig.getAppKey(), this.appConfig.getHashKey(), this.context);
        DebugLogger.logInfo(this.context, "AP_OFFER", "change adpopcorn sdk app key : " + this.appConfig.getAppKey(), 3);
      } else if ((key.equals("igaworks_hash_key")) || (key.equals("adpopcorn_hash_key"))) {
        this.paramStore.setKeys(this.appConfig.getAppKey(), this.appConfig.getUsn(), this.appConfig.getHashKey());
        this.unityParamBuilder.init(this.appConfig.getAppKey(), this.appConfig.getHashKey(), this.context);
        DebugLogger.logInfo(this.context, "AP_OFFER", "change adpopcorn sdk hash key : ****", 3);
      }

    }
    catch (Exception ignored)
    {
    }
  }

  /**
   * Writes the static field, so the activity is shared by every instance and by the static
   * openUrl.
   */
  public void setActivity(Activity act)
  {
    activity = act;
  }

  /**
   * When the manifest's igaworks_reward_server_type is "client" and no client reward listener is
   * registered, this logs the problem, shows a message and throws RuntimeException. It calls
   * getInstance, which builds the shared instance if none exists yet.
   */
  public void checkClientRewardConfig(Context context) throws PackageManager.NameNotFoundException
  {
    ApplicationInfo provider = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
    String serverType = "";
    if (provider.metaData.containsKey("igaworks_reward_server_type")) {
      serverType = (String)provider.metaData.get("igaworks_reward_server_type");
    }
    if ((serverType != null) && (serverType.equals("client")) && (!(getInstance(context).hasClientRewardListener()))) {
      DebugLogger.logError(context, "Environment setting fail", new Throwable().getStackTrace(), "you should set IAdPOPcornRewardItemCallbackListener. Because 'igaworks_reward_server_type' property is set 'client' in your 'AndroidManifest.xml'", 0);

      DebugLogger.showMessage("you should set IAdPOPcornRewardItemCallbackListener. Because 'igaworks_reward_server_type' property is set 'client' in your 'AndroidManifest.xml'", context);
      throw new RuntimeException("you should set IAdPOPcornRewardItemCallbackListener. Because 'igaworks_reward_server_type' property is set 'client' in your 'AndroidManifest.xml'");
    }
  }

  /**
   * Builds the shared instance on first use: it reads keys from manifest metadata, constructs the
   * instance (the constructor assigns instance), turns on client reward mode if asked, then
   * restores the saved usn and market, so a saved market overrides the manifest one. Later calls
   * return the existing object and ignore their context.
   */
  public static AdPopcornSdk getInstance(Context context)
  {
    if (instance == null) {
      AdRequestParams config = new AdRequestParams(context);
      // Requests the ad info with a callback that does nothing, so the result is not used here.
      AdInfoProvider.getInstance(context).requestAdInfo(context, adInfo -> {});

      int serverType = 0;
      try {
        ApplicationInfo provider = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        String tmp_server_type = "";

        // When both names are present, the adpopcorn_ key wins. Concatenating with "" turns any
        // metadata value into a string; a numeric manifest value such as 12345 is stored as an
        // Integer and becomes "12345".
        if (provider.metaData.containsKey("adpopcorn_app_key"))
          config.setAppKey("" + provider.metaData.get("adpopcorn_app_key"));
        else if (provider.metaData.containsKey("igaworks_app_key"))
          config.setAppKey("" + provider.metaData.get("igaworks_app_key"));
        if (provider.metaData.containsKey("adpopcorn_hash_key"))
          config.setHashKey("" + provider.metaData.get("adpopcorn_hash_key"));
        else if (provider.metaData.containsKey("igaworks_hash_key")) {
          config.setHashKey("" + provider.metaData.get("igaworks_hash_key"));
        }
        if (provider.metaData.containsKey("igaworks_market_info")) {
          config.setMarket("" + provider.metaData.get("igaworks_market_info"));
        }

        // The cast to String throws ClassCastException for a non-string metadata value. The catch
        // below swallows it and serverType stays 0 (s2s), while the keys already set are kept.
        if (provider.metaData.containsKey("adpopcorn_reward_server_type"))
          tmp_server_type = (String)provider.metaData.get("adpopcorn_reward_server_type");
        else if (provider.metaData.containsKey("igaworks_reward_server_type")) {
          tmp_server_type = (String)provider.metaData.get("igaworks_reward_server_type");
        }
        // Only the exact value "client" selects client rewards (serverType 1); any other value, or
        // a missing key, means s2s.
        if ((tmp_server_type != null) && (tmp_server_type.equals("client"))) {
          serverType = 1;
          DebugLogger.logInfo(context, "AP_OFFER", "reward server type : client", 3);
        } else {
          DebugLogger.logInfo(context, "AP_OFFER", "reward server type : s2s", 3);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      // If reading the metadata threw, the instance is still built with whatever config fields
      // were set before the exception.
      instance = new AdPopcornSdk(context, config);

      if (serverType != 0) {
        instance.setClientRewardEnabled(true);
      }

      // A saved usn goes through setUserId with silent set to true, which rewrites the same
      // preference and rekeys paramStore.
      instance.restoreUserId(context);
      instance.restoreMarket(context);

      // look for one of the Korean carrier app stores
      PackageManager packageManager = context.getPackageManager();
      // getApplicationInfo throws NameNotFoundException for a package that is not installed, so
      // this flag turns true only when one of the five packages resolves, and the checks stop at
      // the first one found.
      boolean bInstalled = false;
      try
      {
        packageManager.getApplicationInfo("com.skt.skaf.A000Z00040", 0);
        bInstalled = true;
      } catch (Exception ignored) {
      }
      if (!(bInstalled)) {
        try {
          packageManager.getApplicationInfo("com.kt.olleh.storefront", 0);
          bInstalled = true;
        }
        catch (Exception ignored)
        {
        }
      }
      if (!(bInstalled)) {
        try {
          packageManager.getApplicationInfo("com.kt.olleh.istore", 0);
          bInstalled = true;
        }
        catch (Exception ignored)
        {
        }
      }
      if (!(bInstalled)) {
        try {
          packageManager.getApplicationInfo("com.lguplus.appstore", 0);
          bInstalled = true;
        }
        catch (Exception ignored)
        {
        }
      }
      if (!(bInstalled)) {
        try {
          packageManager.getApplicationInfo("android.lgt.appstore", 0);
          bInstalled = true;
        }
        catch (Exception ignored)
        {
        }
      }
      // Set after construction, yet the instance sees it, because the constructor kept a reference
      // to this same config object.
      config.setStoreInstalled(bInstalled);
    }

    return instance;
  }

  /**
   * Returns the saved usn after applying it. It returns this.userId instead when the sentinel
   * default shows nothing was saved, or when reading the preference throws.
   */
  public String restoreUserId(Context context) {
    try {
      String usn = PrefsManager.getInstance().getString(context, "adpopcorn_parameter", "adpopcorn_sdk_usn", "__UNDEFINED__USN__");
      if (!(usn.equals("__UNDEFINED__USN__"))) {
        DebugLogger.logInfo(context, "AP_OFFER", "restoreUsn : " + usn, 3);
        setUserId(context, usn, true);
        return usn;
      }
    }
    catch (Exception e) {
    }
    return this.userId;
  }

  /**
   * Parses the pending reply, which also writes its ids into clientRewardState, and forwards the
   * items through onGetRewardInfo only when there is at least one; an empty list calls no
   * listener. The result and message passed on come from the state that parse just wrote.
   */
  public void callbackGetPendingRewardItems(NetResponse response) {
    try {
      if ((response == null) || (response.getBody() == null)) {
        DebugLogger.log(this.context, "ADPOPCORN_CLIENT_REWARD", "callbackGetPendingRewardItems response Null", 0);
        return;
      }
      List<APClientRewardItem> rewardItems = parseRewardItems(response.getBody());

      if (rewardItems == null) {
        DebugLogger.log(this.context, "ADPOPCORN_CLIENT_REWARD", "rewardItem null", 0);
      }

      if ((rewardItems != null) && (!(rewardItems.isEmpty()))) {
        // A zero-length array argument lets toArray allocate a result of the list's size.
        APClientRewardItem[] clientRewardItems = rewardItems.toArray(new APClientRewardItem[0]);

        onGetRewardInfo(this.clientRewardState.getResult(), this.clientRewardState.getResultMessage(), clientRewardItems);
      }
    }
    catch (Exception e) {
      DebugLogger.log(this.context, "ADPOPCORN_CLIENT_REWARD", "callbackGetPendingRewardItems = \n " + e.getMessage(), 0);
      e.printStackTrace();
    }
  }

  /**
   * Package-visible for CompleteRewardCallback. Sends the ids saved by the last pending-reward
   * parse, together with the granted rewardKey and the ad id, tagged with rewardKey; the reply
   * arrives as code 16.
   */
  final void sendCompleteClientRewardRequest(String rewardKey, String adId) {
    try
    {
      String clientCode = this.clientRewardState.getClientCode();
      String pendingRewardID = this.clientRewardState.getPendingRewardId();
      String participationID = this.clientRewardState.getParticipationId();

      JSONObject json_root = this.unityParamBuilder.buildCompleteRewardRequest(clientCode, pendingRewardID, participationID, rewardKey, adId);
      if (this.requester == null) {
        this.requester = new NetworkRequester(this.context);
      }

      String requestURL = "https://apapi.adpopcorn.com/ap/v1/sdk/media/clientcompletereward";
      this.requester.postWithTag(16, requestURL, json_root, rewardKey, this);
    } catch (Exception e) {
      DebugLogger.log(this.context, "ADPOPCORN_CLIENT_REWARD", "sendCompleteClientRewardRequest Exception - \n " + e.getMessage(), 0);
      e.printStackTrace();
    }
  }

  /**
   * Reports every failure to the participate listener as (false, 200, "Exception", null): a null
   * or empty body, a timeout, unparsable JSON, or any other exception. A reply with Result true
   * reports (true, 1, "Success", redirect URL); a reply with Result false passes on the server's
   * ResultCode, ResultMsg and redirect URL.
   */
  private void callbackTryParticipate(NetResponse response) {
    try {
      if ((response == null) || (response.getBody().length() <= 0)) {
        if (this.participateListener != null)
          this.participateListener.OnParticipateResult(false, 200, "Exception", null);
      }
      else if (response.isTimeout()) {
        if (this.participateListener != null) {
          this.participateListener.OnParticipateResult(false, 200, "Exception", null);
        }

      }
      else if (!(response.getBody().isEmpty())) {
        try {
          DebugLogger.log(this.context, "ADPOPCORN", "callbackTryParticipate result = " + response.getBody(), 3);

          JSONObject json_root = new JSONObject(response.getBody());
          // A missing Result, ResultCode or ResultMsg key makes these getters throw JSONException,
          // which the inner catch turns into the failure report.
          boolean result = json_root.getBoolean("Result");
          int resultCode = json_root.getInt("ResultCode");
          String resultMsg = json_root.getString("ResultMsg");
          // Stays "" when RedirectURL is absent or JSON null, so a parsed reply never passes a
          // null URL.
          String landingURL = "";
          if ((json_root.has("RedirectURL")) && (!(json_root.isNull("RedirectURL"))))
            landingURL = json_root.getString("RedirectURL");
          if (result) {
            DebugLogger.log(this.context, "ADPOPCORN", "callbackTryParticipate success, landingURL = " + landingURL, 3);

            if (this.participateListener != null)
              this.participateListener.OnParticipateResult(true, 1, "Success", landingURL);
          }
          else if (this.participateListener != null) {
            this.participateListener.OnParticipateResult(false, resultCode, resultMsg, landingURL);
          }
        } catch (JSONException e) {
          if (this.participateListener != null)
            this.participateListener.OnParticipateResult(false, 200, "Exception", null);
        }
      }
      else if (this.participateListener != null)
        this.participateListener.OnParticipateResult(false, 200, "Exception", null);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      if (this.participateListener != null)
        this.participateListener.OnParticipateResult(false, 200, "Exception", null);
    }
  }

  /**
   * Parses the completion reply and forwards the result, reward key and amount. The last argument
   * is the tag set when the request was sent: rewardKey from sendCompleteClientRewardRequest,
   * user_agent from the Unity variant. A null response or body forwards nothing.
   */
  public void callbackOnRewardCompleted(NetResponse response)
  {
    try
    {
      DebugLogger.log(this.context, "ADPOPCORN_CLIENT_REWARD", "callbackOnRewardCompleted", 3);

      if ((response != null) && (response.getBody() != null)) {
        RewardResultParser parser = new RewardResultParser(this.context, response.getBody());

        parser.parse();

        boolean result = parser.getResult();
        int rewardAmount = parser.getRewardAmount();
        String rewardKey = parser.getRewardKey();
        String userId = response.getTag();

        DebugLogger.log(this.context, "ADPOPCORN_CLIENT_REWARD", "callback On Reward Completed " + result + "/" + rewardKey + "/" + rewardAmount + "/" + userId, 3);
        onDidGiveRewardItemResult(result, rewardKey, rewardAmount, userId);
      }
    } catch (Exception e) {
      DebugLogger.log(this.context, "ADPOPCORN_CLIENT_REWARD", "callbackOnRewardCompleted Exception - \n" + e.getMessage(), 0);
      e.printStackTrace();
    }
  }

  /**
   * Copies the parser's result, code, message and its three ids into clientRewardState, which
   * later completion requests read. The copies come after parse, so an exception from the parser
   * leaves the previous state unchanged.
   */
  protected List<APClientRewardItem> parseRewardItems(String httpString) throws JSONException
  {
    RewardListParser parser = new RewardListParser(this.context, httpString);

    List<APClientRewardItem> rewardItems = parser.parse();

    this.clientRewardState.setResult(parser.getResult());
    this.clientRewardState.setPendingRewardId(parser.getPendingRewardId());
    this.clientRewardState.setResultCode(parser.getResultCode());
    this.clientRewardState.setParticipationId(parser.getParticipationId());
    this.clientRewardState.setResultMessage(parser.getResultMessage());
    this.clientRewardState.setClientCode(parser.getClientCode());
    return rewardItems;
  }

  /**
   * Unity variant of didGiveRewardItem. It waits for the ad id on a thread in the same way, but
   * its completion leaves out the participation id and tags the request with user_agent.
   */
  public void didGiveRewardItemWithRewardKey(String rewardKey, String user_agent) {
    DebugLogger.log(this.context, "ADPOPCORN_CLIENT_REWARD", "didGiveRewardItemWithRewardKey", 3);
    try {
      if (this.appConfig.isAdIdReady())
        sendCompleteClientRewardRequestForUnity(rewardKey, user_agent, this.appConfig.getAdId());
      else
        new Thread(new CompleteRewardForUnityTask(this, rewardKey, user_agent)).start();
    }
    catch (Exception e) {
      DebugLogger.log(this.context, "ADPOPCORN_CLIENT_REWARD", "didGiveRewardItemWithRewardKey Exception - \n " + e.getMessage(), 0);
      e.printStackTrace();
    }
  }

  /**
   * Does nothing unless client reward mode is on and a listener is set. Without a cached ad id, it
   * asks AdInfoProvider on a new thread and sends only if the callback receives a non-null AdInfo,
   * so a failed lookup sends no request.
   */
  public void requestPendingReward(boolean isPause) {
    try {
      if ((this.clientRewardEnabled) && (hasClientRewardListener()))
        if (this.appConfig.isAdIdReady()) {
          sendPendingClientReward(this.appConfig.getAdId());
        } else {
          new Thread(new Runnable()
          {
            @Override
            public void run() {
              AdInfoProvider.getInstance(AdPopcornSdk.this.context).requestAdInfo(AdPopcornSdk.this.context, new AdIdClient.AdInfoCallback(){
                @Override
                public void onResult(AdIdClient.AdInfo adInfo) {
                  if (adInfo != null)
                    AdPopcornSdk.this.sendPendingClientReward(adInfo.getId());
                }
              });
            }
          }).start();
        }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Same request as sendCompleteClientRewardRequest, but it passes null for the participation id
   * and uses user_agent as the tag; package-visible for CompleteRewardForUnityCallback.
   */
  final void sendCompleteClientRewardRequestForUnity(String rewardKey, String user_agent, String adId) {
    try {
      String clientCode = this.clientRewardState.getClientCode();
      String pendingRewardID = this.clientRewardState.getPendingRewardId();

      JSONObject json_root = this.unityParamBuilder.buildCompleteRewardRequest(clientCode, pendingRewardID, null, rewardKey, adId);

      if (this.requester == null) {
        this.requester = new NetworkRequester(this.context);
      }
      String requestURL = "https://apapi.adpopcorn.com/ap/v1/sdk/media/clientcompletereward";
      this.requester.postWithTag(16, requestURL, json_root, user_agent, this);
    }
    catch (Exception e)
    {
      DebugLogger.log(this.context, "ADPOPCORN_CLIENT_REWARD", "sendCompleteClientRewardRequestForUnity Exception - \n " + e.getMessage(), 0);
      e.printStackTrace();
    }
  }

  /**
   * Returns true for landscape. If the host already requested an orientation, it reports the
   * current one and changes nothing. Otherwise, unless allScreenOrientation is saved as true, it
   * locks the activity to its present orientation. For example, an unspecified activity shown in
   * landscape with no saved flags gets SENSOR_LANDSCAPE and returns true.
   */
  public boolean setScreenConfiguration(Activity act) {
    boolean orientationFlag = false;
    try
    {
      DebugLogger.logInfo(this.context, "AP_OFFER", "setScreenConfiguration : " + act.getRequestedOrientation(), 3);

      // Any orientation other than unspecified counts as chosen by the host, so it is kept instead
      // of being overridden.
      if (act.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
        orientationFlag = act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        return orientationFlag;
      }
    }
    catch (Exception ignored) {
    }
    boolean isSupportAllScreenOrientation = PrefsManager.getInstance().getBoolean(this.context, "adpopcorn_sdk_flag", "allScreenOrientation", false);
    Configuration config = act.getResources().getConfiguration();

    DebugLogger.logInfo(this.context, "AP_OFFER", "isSupportAllScreenOrientation : " + isSupportAllScreenOrientation + ", config.orientation : " + config.orientation, 3);

    // A configuration orientation that is neither portrait nor landscape locks nothing and returns
    // false.
    if (!(isSupportAllScreenOrientation)) {
      // A portrait screen locks to portrait; the sensor variant defaults to off.
      if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
        boolean bSensor = PrefsManager.getInstance().getBoolean(this.context, "adpopcorn_sdk_flag", "portrait_sensor", false);
        if (bSensor) {
          act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
          act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        orientationFlag = false;
      } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        // landscape_sensor defaults to true, so landscape follows the sensor unless that flag is
        // saved as false.
        boolean bSensor = PrefsManager.getInstance().getBoolean(this.context, "adpopcorn_sdk_flag", "landscape_sensor", true);
        if (bSensor) {
          act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
          act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        orientationFlag = true;
      }
    } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      orientationFlag = true;
    } else {
      orientationFlag = false;
    }
    return orientationFlag;
  }

  public boolean isEnabled() {
    return this.sdkEnabled;
  }

  public void setEventListener(IAdPOPcornEventListener listener)
  {
    this.eventListener = listener;
  }

  /**
   * Saves the usn first, then applies it. silent only suppresses this log line; restoreUserId
   * passes true because it logs its own line.
   */
  public void setUserId(Context context, String usn, boolean silent) {
    try {
      if (!(silent)) {
        DebugLogger.log(context, "ADPOPCORN", "AdPopcorn >> setUserId : " + usn, 2);
      }
      PrefsManager.getInstance().putString(context, "adpopcorn_parameter", "adpopcorn_sdk_usn", usn);
      applyUserId(usn);
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Asks for the earnable reward summary for this app key with code 39 and a listener of its own,
   * removing the bridge_pid parameter from the URL template. It reports (true, TotalCount,
   * TotalReward) only when Result is true; a timeout, a parse failure or Result false reports
   * (false, 0, "").
   */
  public void getOfferwallRewardInfo(IAPRewardInfoCallbackListener callback) {
    if (this.requester == null) {
      this.requester = new NetworkRequester(this.context);
    }
    String requestURL = useStaging ? "https://apapi-staging.adpopcorn.com/ap/v2/sdk/media/offerwallsummary?mediakey={mediaKey}&bridge_pid={bridgePID}".replace("{mediaKey}", this.appConfig.getAppKey()).replace("&bridge_pid={bridgePID}", "") : "https://apapi.adpopcorn.com/ap/v2/sdk/media/offerwallsummary?mediakey={mediaKey}&bridge_pid={bridgePID}".replace("{mediaKey}", this.appConfig.getAppKey()).replace("&bridge_pid={bridgePID}", "");

    this.requester.request(39, requestURL, new NetworkRequester.ResponseListener() {
      @Override
      public void onNetResponseListener(int requestCode, NetResponse response) {
        boolean result = false;
        int totalCount = 0;
        String totalReward = "";
        try {
          if ((response != null) && (response.isTimeout())) {
            DebugLogger.log(AdPopcornSdk.this.context, "ADPOPCORN", "getOfferwallRewardInfo timeout", 3);
            if (callback != null)
              callback.OnEarnableTotalRewardInfo(false, 0, "");
          }
          else if ((response != null) && (!(response.getBody().isEmpty()))) {
            DebugLogger.log(AdPopcornSdk.this.context, "ADPOPCORN", "getOfferwallRewardInfo httpString : " + response.getBody(), 3);
            try
            {
              JSONObject json_root = new JSONObject(response.getBody());

              // Each field is optional, and a JSON error keeps whatever was read before it. For
              // example, Result true with a non-numeric TotalCount gives result true, count 0 and
              // reward "".
              if (json_root.has("Result"))
                result = json_root.getBoolean("Result");
              if (json_root.has("TotalCount"))
                totalCount = json_root.getInt("TotalCount");
              if (json_root.has("TotalReward"))
                totalReward = json_root.getString("TotalReward");
            }
            catch (Exception ignored)
            {
            }
            if (result) {
              if (callback == null) return;
              callback.OnEarnableTotalRewardInfo(true, totalCount, totalReward);
            } else if (callback != null) {
              callback.OnEarnableTotalRewardInfo(false, 0, "");
            }
          }
        }
        catch (Exception e) {
          if (callback != null)
            callback.OnEarnableTotalRewardInfo(false, 0, "");
        }
      }
    });
  }

  /**
   * Same summary query as getOfferwallRewardInfo, but bridge_pid is filled with bridgePID, and
   * bridgePID is passed back in every callback.
   */
  public void getBridgeRewardInfo(String bridgePID, IAPBridgeRewardInfoCallbackListener callback) {
    if (this.requester == null) {
      this.requester = new NetworkRequester(this.context);
    }
    String requestURL = useStaging ? "https://apapi-staging.adpopcorn.com/ap/v2/sdk/media/offerwallsummary?mediakey={mediaKey}&bridge_pid={bridgePID}".replace("{mediaKey}", this.appConfig.getAppKey()).replace("{bridgePID}", bridgePID) : "https://apapi.adpopcorn.com/ap/v2/sdk/media/offerwallsummary?mediakey={mediaKey}&bridge_pid={bridgePID}".replace("{mediaKey}", this.appConfig.getAppKey()).replace("{bridgePID}", bridgePID);

    this.requester.request(39, requestURL, new NetworkRequester.ResponseListener() {
      @Override
      public void onNetResponseListener(int requestCode, NetResponse response) {
        boolean result = false;
        int totalCount = 0;
        String totalReward = "";
        try {
          if ((response != null) && (response.isTimeout())) {
            DebugLogger.log(AdPopcornSdk.this.context, "ADPOPCORN", "getBridgeTotalRewardInfo timeout", 3);
            if (callback != null)
              callback.bridgeTotalRewardInfo(false, 0, "", bridgePID);
          }
          else if ((response != null) && (!(response.getBody().isEmpty()))) {
            DebugLogger.log(AdPopcornSdk.this.context, "ADPOPCORN", "getBridgeTotalRewardInfo httpString : " + response.getBody(), 3);
            try
            {
              JSONObject json_root = new JSONObject(response.getBody());

              if (json_root.has("Result"))
                result = json_root.getBoolean("Result");
              if (json_root.has("TotalCount"))
                totalCount = json_root.getInt("TotalCount");
              if (json_root.has("TotalReward"))
                totalReward = json_root.getString("TotalReward");
            }
            catch (Exception ignored)
            {
            }

            if (result) {
              if (callback == null) return;
              callback.bridgeTotalRewardInfo(true, totalCount, totalReward, bridgePID);
            } else if (callback != null) {
              callback.bridgeTotalRewardInfo(false, 0, "", bridgePID);
            }
          }
        }
        catch (Exception e) {
          if (callback != null)
            callback.bridgeTotalRewardInfo(false, 0, "", bridgePID);
        }
      }
    });
  }

  public void setEnabled(boolean sdkEnabled) {
    this.sdkEnabled = sdkEnabled;
  }

  /**
   * Replaces the participate listener before sending. The code 24 reply reads the field when it
   * arrives, so when calls overlap, every reply goes to the newest listener.
   */
  public void tryParticipate(String campaignKey, IAdPopcornParticipateEventListener listener) {
    try {
      this.participateListener = listener;
      if (this.requester == null) {
        this.requester = new NetworkRequester(this.context);
      }

      JSONObject jsonParam = new JSONObject();
      jsonParam.put("campaign_key", campaignKey);

      String requestURL = "https://apapi.adpopcorn.com/ap/v1/sdk/media/tryparticipatecampaign";
      this.requester.request(24, requestURL, jsonParam, this);
    }
    catch (Exception e) {
      if (this.participateListener != null)
        this.participateListener.OnParticipateResult(false, 200, "Exception", null);
    }
  }

  /**
   * An "open_offerwall" action flushes the stored queue, then sends itself at once without being
   * stored; any other action is appended to the stored array and waits for the next
   * open_offerwall. Each entry holds action_type, an optional additional_data and action_timestamp
   * in epoch milliseconds.
   */
  public void collectAction(String action, String params)
  {
    try {
      DebugLogger.log(this.context, "ADPOPCORN", "collectAdpopcornAction : " + action + ", params : " + params, 2);

      JSONObject json_action = new JSONObject();
      json_action.put("action_type", action);

      // additional_data is left out for null or empty params.
      if ((params != null) && (!(params.isEmpty())))
        json_action.put("additional_data", params);
      json_action.put("action_timestamp", Calendar.getInstance().getTimeInMillis());

      // A null action throws here; the outer catch swallows it, so nothing is sent or stored.
      if (action.equals("open_offerwall"))
      {
        flushActionQueue();

        if (this.requester == null) {
          this.requester = new NetworkRequester(this.context);
        }

        JSONArray json_action_list = new JSONArray();
        json_action_list.put(json_action);
        String requestURL = useStaging ? "https://apapi-staging.adpopcorn.com/ap/v1/sdk/behavior/action" : "https://apapi.adpopcorn.com/ap/v1/sdk/behavior/action";

        this.requester.postArray(20, requestURL, "action", json_action_list, this);
        return;
      }

      JSONArray json_action_list = null;
      String str_action = PrefsManager.getInstance().getString(this.context, "adpopcorn_action", "collected_action_list", "");

      if ((str_action == null) || (str_action.isEmpty()))
        json_action_list = new JSONArray();
      else {
        // A corrupt stored string throws here, and the catch drops the new action.
        json_action_list = new JSONArray(str_action);
      }

      json_action_list.put(json_action);

      // Rewrites the whole list string; flushActionQueue reads it back and callbackCollectAction
      // empties it.
      PrefsManager.getInstance().putString(this.context, "adpopcorn_action", "collected_action_list", json_action_list.toString());
    } catch (Exception ignored) {
    }
  }

  /**
   * requestPendingReward needs this listener before it sends anything, and checkClientRewardConfig
   * needs it in client mode; results reach it through onGetRewardInfo and
   * onDidGiveRewardItemResult.
   */
  public void setClientRewardListener(IAPClientRewardCallbackListener clientRewardListener) {
    this.clientRewardListener = clientRewardListener;
  }

  public void setOnestoreListener(IOnestoreEventListener onestoreListener) {
    try {
      this.onestoreListener = onestoreListener;
    } catch (Exception ignored) {
    }
  }

  public void setClientRewardEnabled(boolean clientRewardEnabled) {
    this.clientRewardEnabled = clientRewardEnabled;
  }

  public void setCampaignDetailListener(IAPCampaignDetailPageEventListener detailListener) {
    this.campaignDetailListener = detailListener;
  }

  /**
   * Handles code 20 replies. A timeout or an empty body leaves the queue as it is; only a body
   * with Result true empties the stored list, and a missing Result key counts as false.
   */
  private void callbackCollectAction(NetResponse response) {
    try {
      if ((response != null) && (response.isTimeout())) {
        DebugLogger.log(this.context, "ADPOPCORN", "callbackCollectAdPopcornAction timeout", 3);
        return;
      }
      if ((response != null) && (response.getBody().length() > 0)) {
        DebugLogger.log(this.context, "ADPOPCORN", "callbackCollectAdPopcornAction return string = " + response.getBody(), 3);
      }
      else {
        return;
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      return;
    }
    try {
      JSONObject json_root = new JSONObject(response.getBody());
      boolean result = false;

      if (json_root.has("Result"))
        result = json_root.getBoolean("Result");
      if (result) {
        DebugLogger.log(this.context, "ADPOPCORN", "callbackCollectAdPopcornAction success", 3);

        // Clears the list to "", which flushActionQueue and collectAction both treat as an empty
        // queue.
        PrefsManager.getInstance().putString(this.context, "adpopcorn_action", "collected_action_list", "");
      }
    }
    catch (Exception ignored)
    {
    }
  }

  /**
   * Writes straight to preferences and does not touch the config or any listener.
   */
  public void setCheckUserAgreement(Context context, boolean checkUserAgreement)
  {
    PrefsManager.getInstance().putBoolean(context, "adpopcorn_parameter", "check_user_agreement", checkUserAgreement);
  }
}
