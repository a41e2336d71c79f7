/*
 * Hosts a reward offerwall page in a WebView and bridges that page to native code.
 * initOfferwallLayout builds the WebView, exposes this object to the page's JavaScript, and loads
 * one of several pages chosen by the entry type. The page calls the @JavascriptInterface methods
 * to check, join and complete campaigns. Those methods send HTTP requests through NetworkRequester
 * with this object as the listener; onNetResponseListener routes each reply by request code to a
 * handler that updates the shared campaign state and answers the page through callEvent. A loading
 * dialog, a daily splash reward dialog and rewarded video ads from the SSP SDK sit on top of this
 * flow, and detaching from the window destroys the WebView.
 */
package com.igaworks.adpopcorn.renewal.layout.web;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.igaworks.adpopcorn.Adpopcorn;
import com.igaworks.adpopcorn.AdPopcornSdk;
import com.igaworks.adpopcorn.BuildVersionHelper;
import com.igaworks.adpopcorn.CpmRewardDialog;
import com.igaworks.adpopcorn.DeviceInfo;
import com.igaworks.adpopcorn.DialogHelper;
import com.igaworks.adpopcorn.DialogHelper.LoadingDialog;
import com.igaworks.adpopcorn.DialogListener;
import com.igaworks.adpopcorn.NetResponse;
import com.igaworks.adpopcorn.NetworkRequester;
import com.igaworks.adpopcorn.PopcornWebView;
import com.igaworks.adpopcorn.PrefsManager;
import com.igaworks.adpopcorn.ResponseData;
import com.igaworks.adpopcorn.CampaignParser;
import com.igaworks.adpopcorn.DebugLogger;
import com.igaworks.adpopcorn.SdkCore;
import com.igaworks.adpopcorn.SplashRewardDialog;
import com.igaworks.adpopcorn.renewal.ApRewardConfig;
import com.igaworks.adpopcorn.renewal.ApRewardStyle;
import com.igaworks.adpopcorn.renewal.ApRewardWebOfferWallActivity;
import com.igaworks.ssp.AdPopcornSSP;
import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.SdkInitListener;
import com.igaworks.ssp.part.video.AdPopcornSSPRewardVideoAd;
import com.igaworks.ssp.part.video.listener.IRewardVideoAdEventCallbackListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApRewardWebOfferWallLayout extends FrameLayout implements NetworkRequester.ResponseListener {

    /**
     * Tag passed with every DebugLogger call from this class.
     */
    private final String logTag = "ApRewardWebOfferWallLayout";
    /**
     * Looked up by reflection in isRewardVideoIntegrated to learn whether the SSP SDK is present
     * at runtime.
     */
    private final String sspClassName = "com.igaworks.ssp.AdPopcornSSP";
    /**
     * Name under which this object is added to the page's JavaScript in createWebLayout;
     * onDetachedFromWindow removes the same name.
     */
    private final String jsInterfaceName = "APRewardOfferwall";

    // Marks a short tap so that the next navigation opens in an external browser.
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Position of the last ACTION_DOWN, compared with the ACTION_UP position to tell a tap
        // from a drag.
        private float downX;
        private float downY;
        // Largest movement in pixels, on each axis separately, that still counts as a tap.
        private int touchSlop = 200;

        // Both axes must stay within touchSlop, and the limit is inclusive. Example: down at (100,
        // 100) and up at (250, 180) gives dx 150 and dy 80, so it is a tap; up at (350, 100) gives
        // dx 250, which is over 200, so it is not.
        private boolean isTap(float startX, float endX, float startY, float endY) {
            float dx = Math.abs(startX - endX);
            float dy = Math.abs(startY - endY);
            float slop = touchSlop;
            return !(dx > slop) && !(dy > slop);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
            } else if (action == MotionEvent.ACTION_UP) {
                if (isTap(downX, event.getX(), downY, event.getY())) {
                    // The mark is consumed by handleUrl on the next navigation, and cleared by
                    // onPageFinished and by the page loaders.
                    urlClicked = true;
                }
            }
            // Returning false leaves the event unconsumed, so the WebView still scrolls and
            // delivers clicks to the page; this listener only records taps.
            return false;
        }
    };

    /**
     * Sends every navigation through handleUrl, resets the tap mark when a page finishes, and
     * closes the loading dialog for entry type 4.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        // After a tap, the URL opens through an external VIEW intent and the mark is reset, so one
        // tap sends out at most one navigation. Without a tap the same WebView loads the URL. Both
        // branches return true, which tells the WebView the navigation was handled here.
        private boolean handleUrl(WebView view, String url) {
            DebugLogger.log(context, logTag, "mIsClicked : " + urlClicked + ", urlLoading : " + url, 3);
            if (urlClicked && url != null) {
                urlClicked = false;
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                // NEW_TASK lets startActivity work when context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            DebugLogger.log(context, logTag, "onPageFinished : " + url, 3);
            // Without this reset, a tap that started no navigation would send the next, unrelated
            // navigation to the external browser.
            urlClicked = false;
            // Entry type 4 is the page from loadCsPage. Its loading dialog closes when the page
            // finishes, while the other entry types wait for a bridge call from the page.
            if (entryType == 4) {
                hideLoadingBar();
            }
        }

        // Request-based overload, used on newer platform levels. It reads the URL from the request
        // and uses the same handleUrl path as the String overload.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            try {
                String url = request.getUrl().toString();
                DebugLogger.log(context, logTag, "shouldOverrideUrlLoading : " + url, 3);
                return handleUrl(view, url);
            } catch (Exception e) {
                e.printStackTrace();
                // Returning false on any failure lets the WebView perform the load itself.
                return false;
            }
        }

        // String overload, used on older platform levels; otherwise it matches the request-based
        // one.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                DebugLogger.log(context, logTag, "shouldOverrideUrlLoading : " + url, 3);
                return handleUrl(view, url);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    };
    /**
     * Set from AdPopcornSdk.getInstance in initOfferwallLayout. It supplies app key, user and ad
     * ids and parameter JSON, and receives the close, privacy, participation and completion
     * notifications.
     */
    private AdPopcornSdk sdkManager;
    private PopcornWebView webView;
    /**
     * Created in initOfferwallLayout, or lazily by tracking. Every request made with this object
     * as listener comes back through onNetResponseListener.
     */
    private NetworkRequester apiClient;
    /**
     * At most one dialog is held at a time; showProgressDialog and showNativeLoadingBar hide the
     * previous one before creating a new one.
     */
    private LoadingDialog loadingDialog;

    /**
     * Set by touchListener on a tap and read by handleUrl to choose between the external browser
     * and the WebView.
     */
    private boolean urlClicked = false;

    /**
     * Constructor context. It is cast to Activity when checking isFinishing, and used for dialogs,
     * preferences, package queries and starting activities.
     */
    private Context context;
    /**
     * Finished by closeOfferwall and closeNewInAppBrowser. It stays null until
     * setOfferwallActivity receives a non-null value, and closing does nothing in that case.
     */
    private Activity hostActivity;
    /**
     * Passed to every new rewarded video ad created in loadRewardVideo.
     */
    private Activity rewardVideoActivity;

    /**
     * True when today's splash was already shown or the entry type is 1. It decides whether
     * initOfferwallLayout shows the splash dialog or only the loading dialog.
     */
    private boolean splashShown = false;
    /**
     * Set once the page reports load success or failure, so dismissing the splash does not reopen
     * a loading dialog over a page that is already loaded.
     */
    private boolean offerwallLoaded = false;
    /**
     * Total reward amount read from preferences in loadSplashPrefs; the splash dialog is only
     * shown when this is above zero.
     */
    private long splashRewardQuantity = 0L;
    /**
     * Dialog theme from DialogHelper, used by every loading, splash and campaign dialog made here.
     */
    private int theme = 0;

    /**
     * Most recent campaign parsed from page JSON. checkCampaign, joinCampaign and completeCampaign
     * replace it, and all response handlers read and update it, so overlapping requests share one
     * object.
     */
    private ResponseData campaign;
    private CpmRewardDialog campaignDialog;
    /**
     * Set by the page through isTestMode; it makes getApiUrl pick the staging API hosts.
     */
    private boolean testMode = false;

    private SdkCore mainConfig;
    /**
     * Taken from the join response and passed to notifyParticipatedSuccess on the generic redirect
     * path. It keeps its last value when a response lacks the key.
     */
    private String participationKey = "";
    /**
     * Status field of the last check-campaign response; handleCheckPackageResponse branches on it.
     */
    private int campaignStatus = 0;
    /**
     * Set when a package check asks the page to join first. The next successful generic join
     * response then completes the campaign instead of opening the redirect URL, and the flag is
     * cleared.
     */
    private boolean joinPending = false;

    /**
     * Refreshed only when loadOfferwall or loadBridge runs its queued load, so for other entry
     * types it stays false and rewarded video calls fail at once.
     */
    private boolean rewardVideoIntegrated = false;
    /**
     * One ad object per placement id, reused across loads. showRewardVideo only works for
     * placements loaded earlier through loadRewardVideo.
     */
    private Map<String, AdPopcornSSPRewardVideoAd> rewardVideoAds = new HashMap<>();

    private String directUrl = "";
    private String pid = "";
    /**
     * Load type given to initOfferwallLayout. Type 1 disables every showProgressDialog and
     * hideLoadingBar call, and types 4 and 5 decide which callbacks close the first loading
     * dialog.
     */
    private int entryType = 0;

    private boolean landscape = false;
    /**
     * Read from preferences in loadSplashPrefs. When developerMode is true it takes precedence and
     * the dev host is used; otherwise stageMode picks the stage host; otherwise the production
     * host is used.
     */
    private boolean stageMode = false;
    private boolean developerMode = false;

    /**
     * Campaign keys the page receives through getParameter; a null or empty list means the
     * unfiltered parameter JSON is sent.
     */
    private List filterCampaignKeys;

    private IViewTypeEventListener viewTypeListener;

    /**
     * Callbacks for an embedding screen. OnLoadedOfferwall fires on both page load success and
     * failure, and OnMeasuredOfferwallHeight receives a height already converted to pixels.
     */
    public interface IViewTypeEventListener {
        void OnLoadedOfferwall();
        void OnMeasuredOfferwallHeight(int heightPx);
    }

    /**
     * Inflation constructor. Unlike the code-only constructor, it sets no layout params and leaves
     * sizing to the XML attributes.
     */
    public ApRewardWebOfferWallLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    /**
     * Code-only constructor that makes the view fill its parent.
     */
    public ApRewardWebOfferWallLayout(Context context) {
        super(context);

        this.context = context;
        splashShown = false;

        this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

    }

    /**
     * Runs on the WebView's thread through post because bridge methods arrive on a background
     * thread. The text is pasted verbatim as a JavaScript expression into the event's detail.data,
     * so callers pass object literals with single-quoted strings. webView must already exist,
     * since it is used without a check.
     */
    public void callEvent(final String json) {
        DebugLogger.log(this.context, this.logTag, "callEvent : " + json, 3);
        this.webView.post(new Runnable() {
            @Override
            public void run() {
                String event = json;
                // Raw newlines would break the generated script across lines, so each one becomes
                // <br>; a null event is appended as the literal null.
                if (event != null) {
                    event = event.replace("\n", "<br>");
                }

                // The script's return value is not used.
                webView.evaluateJavascript(buildNativeEventScript("NativeEvent", event), new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            }
        });
    }

    /**
     * Evaluates any script string on the WebView's thread. webView is checked again inside the
     * runnable because the runnable runs later, and every exception is dropped.
     */
    public void callJavascript(final String jsParam) {
        try {
            DebugLogger.log(this.context, this.logTag, "callJavascript = " + jsParam, 3);

            if (this.webView != null) {
                this.webView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null) {
                            webView.evaluateJavascript(jsParam, null);
                        }
                    }
                });
            }

        } catch (Exception e) {
        }
    }

    /**
     * First step of a campaign check: parse the page's campaign JSON, show the loading dialog, and
     * post request code 0 with the join auth and network type. The reply arrives in
     * handleCheckCampaignResponse. A parse or request failure closes the dialog and shows the
     * unknown-error dialog in the page.
     */
    @JavascriptInterface
    public void checkCampaign(String data) {
        try {
            if (data == null) {
                DebugLogger.log(this.context, this.logTag, "checkCampaign jsonParameter is null", 3);
                return;
            }

            DebugLogger.log(this.context, this.logTag, "checkCampaign = " + data, 3);
            // Replaces the shared campaign; every later handler for this check reads this object.
            this.campaign = CampaignParser.parse(data);

            showProgressDialog(true);

            JSONObject params = new JSONObject();
            params.put("auth", this.campaign.getJoinAuth());
            params.put("network", DeviceInfo.getNetworkType(this.context));

            this.apiClient.request(0, getApiUrl(0), params, this);

        } catch (Exception e) {
            hideLoadingBar();
            callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + mainConfig.unknownErrorMessage + "'}");
        }
    }

    /**
     * Reports whether the campaign targets this device. With a target list, at least one listed
     * package must be installed; with a detarget list, none may be installed. An empty or null
     * target list counts as targeted. Example: target "a,b" with only b installed is targeted, but
     * detarget "c" with c installed makes the result false. Names are split on commas without
     * trimming. Any exception leaves the result false, and the reply is always sent.
     */
    @JavascriptInterface
    public void checkCampaignPackageTargetList(String target, String detarget) {
        boolean result = false;

        try {
            DebugLogger.log(this.context, this.logTag, "checkCampaignPackageTargetList target : " + target, 3);
            boolean targeted = true;
            if (target != null && !target.isEmpty()) {
                List<String> targetList = new ArrayList<>(Arrays.asList(target.split(",")));

                for (int i = 0; i < targetList.size(); ++i) {
                    String pkgName = targetList.get(i);

                    DebugLogger.log(this.context, this.logTag, "checkCampaignPackageTargetList packageName : " + pkgName, 3);

                    // Each check overwrites targeted, and the loop stops at the first installed
                    // package, so the value ends true exactly when some listed package is
                    // installed.
                    targeted = isPackageInstalled(this.context, pkgName);
                    if (targeted) {
                        break;
                    }
                }
            }

            DebugLogger.log(this.context, this.logTag, "checkCampaignPackageTargetList detarget : " + detarget, 3);
            boolean detargeted = false;
            if (detarget != null && !detarget.isEmpty()) {
                List<String> detargetList = new ArrayList<>(Arrays.asList(detarget.split(",")));

                // Detarget packages are only checked for a device that is already targeted;
                // otherwise detargeted stays false and the result is already false.
                if (targeted) {
                    for (int i = 0; i < detargetList.size(); ++i) {
                        String pkgName = detargetList.get(i);

                        DebugLogger.log(this.context, this.logTag, "checkCampaignPackageTargetList detarget packageName : " + pkgName, 3);

                        if (isPackageInstalled(this.context, pkgName)) {
                            detargeted = true;
                            break;
                        }
                    }
                }
            }

            result = targeted && !detargeted;
        } catch (Exception exception) {
        }

        callEvent("{Result:" + result + ", EventName:'checkCampaignPackageTargetList', ResultMessage:'check success'}");
    }

    /**
     * Closes the host activity without notifying the SDK; closeOfferwall does the same but
     * notifies first.
     */
    @JavascriptInterface
    public void closeNewInAppBrowser() {
        try {
            DebugLogger.log(this.context, this.logTag, "closeNewInAppBrowser", 3);

            if (this.hostActivity != null) {
                this.hostActivity.finish();
                // Called right after finish so the close runs with no transition animation.
                this.hostActivity.overridePendingTransition(0, 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void closeOfferwall() {
        try {
            DebugLogger.log(this.context, this.logTag, "closeOfferwall", 3);

            if (this.sdkManager != null) {
                // The SDK is notified before the activity finishes, so its listeners run while the
                // host is still alive.
                this.sdkManager.notifyClosedOfferWall();
            }

            if (this.hostActivity != null) {
                this.hostActivity.finish();
                this.hostActivity.overridePendingTransition(0, 0);
            }

        } catch (Exception exception) {
        }
    }

    /**
     * Completion request sent straight from page JSON. It uses the campaign's join auth, signed
     * together with the campaign key, and not the auth from a server response. It posts request
     * code 36, whose reply arrives in handleCompleteResponse.
     */
    @JavascriptInterface
    public void completeCampaign(String data) {
        try {
            if (data == null) {
                DebugLogger.log(this.context, this.logTag, "completeCampaign jsonParameter is null", 3);
                return;
            }

            DebugLogger.log(this.context, this.logTag, "completeCampaign = " + data, 3);
            this.campaign = CampaignParser.parse(data);

            // showProgressDialog hides any open dialog before making a new one, so the second call
            // below only replaces this one.
            showProgressDialog(true);

            // Stays null when the package name is empty or the package manager query fails;
            // org.json's put with a null value stores no key, so no installer field is sent then.
            String installer = null;
            try {
                String pkgName = this.campaign.getPackageName();
                if (pkgName != null && pkgName.length() > 0) {
                    installer = this.context.getPackageManager().getInstallerPackageName(pkgName);
                }
            } catch (Exception exception) {
            }

            showProgressDialog(true);

            JSONObject params = new JSONObject();
            params.put("participation_type_no", this.campaign.getParticipationType());
            params.put("auth", this.campaign.getJoinAuth());
            params.put("sign", DeviceInfo.createSign(this.campaign.getCampaignKey(), this.campaign.getJoinAuth()));
            params.put("network", DeviceInfo.getNetworkType(this.context));
            params.put("installer", installer);

            this.apiClient.request(36, getApiUrl(36), params, this);

        } catch (Exception e) {
            hideLoadingBar();
            callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + mainConfig.unknownErrorMessage + "'}");
        }
    }

    /**
     * Sends the completion request (code 36) for the current campaign using the auth and tid set
     * from server responses. The join handler, the package-check handler, the campaign dialogs and
     * rewarded video completion all call it. The reply arrives in handleCompleteResponse.
     */
    public void completeSelectedCampaign() {
        String installer = null;
        try {
            // A null campaign throws here; the exception is dropped and installer stays null.
            String pkgName = this.campaign.getPackageName();
            if (pkgName != null && !pkgName.isEmpty()) {
                installer = this.context.getPackageManager().getInstallerPackageName(pkgName);
            }
        } catch (Exception exception) {
        }

        try {
            showProgressDialog(true);

            JSONObject params = new JSONObject();
            // Without a campaign, fixed empty values are sent so the request still goes out and
            // its reply still closes the dialog.
            if (this.campaign != null) {
                params.put("participation_type_no", this.campaign.getParticipationType());
                params.put("auth", this.campaign.getAuth());
                params.put("sign", DeviceInfo.createSign(this.campaign.getCampaignKey(), this.campaign.getAuth()));

                // tid is only set by a successful join response, so an empty string is sent before
                // any join.
                if (this.campaign.getTid() != null) {
                    params.put("tid", this.campaign.getTid());
                } else {
                    params.put("tid", "");
                }
            } else {
                params.put("participation_type_no", 0);
                params.put("auth", "");
                params.put("sign", "");
                params.put("tid", "");
            }

            params.put("network", DeviceInfo.getNetworkType(this.context));
            params.put("installer", installer);

            this.apiClient.request(36, getApiUrl(36), params, this);

        } catch (Exception e) {
            // A failure to build or send the request shows the network error text, unlike
            // completeCampaign, which shows the unknown error text.
            e.printStackTrace();
            hideLoadingBar();
            callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + mainConfig.networkErrorMessage + "'}");
        }
    }

    /**
     * Closes the dialog even for entry type 1, which hideLoadingBar ignores. Any exception, such
     * as a context that is not an Activity, is dropped.
     */
    @JavascriptInterface
    public void dismissNativeLoadingBar() {
        try {
            if (this.loadingDialog == null || ((Activity) this.context).isFinishing()) {
                return;
            }

            this.loadingDialog.dismiss();
            this.loadingDialog = null;

        } catch (Exception e) {
        }
    }

    /**
     * Launches the campaign's app and then reports completion with request code 36, signed with
     * the auth set by the check response. Launch and installer failures are dropped inside the
     * inner try, so the completion request is still sent even if the app did not start. No loading
     * dialog is shown here.
     */
    @JavascriptInterface
    public void executeAppAndReward() {
        try {
            DebugLogger.log(this.context, this.logTag, "executeAppAndReward", 3);

            String installer = null;
            try {
                // getLaunchIntentForPackage gives null when the package has no launcher entry or
                // is not installed; the setFlags call on null then throws into the inner catch.
                Intent launchIntent = this.context.getPackageManager().getLaunchIntentForPackage(this.campaign.getPackageName());
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.context.startActivity(launchIntent);

                String pkgName = this.campaign.getPackageName();
                if (pkgName != null && pkgName.length() > 0) {
                    installer = this.context.getPackageManager().getInstallerPackageName(pkgName);
                }
            } catch (Exception exception) {
            }

            JSONObject params = new JSONObject();
            params.put("participation_type_no", this.campaign.getParticipationType());
            params.put("auth", this.campaign.getAuth());
            params.put("sign", DeviceInfo.createSign(this.campaign.getCampaignKey(), this.campaign.getAuth()));
            params.put("network", DeviceInfo.getNetworkType(this.context));
            params.put("installer", installer);

            this.apiClient.request(36, getApiUrl(36), params, this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the named package's launcher activity. A missing package makes the launch intent
     * null, and the resulting exception is dropped silently. The join handler also passes the
     * redirect URL here for participation type 10.
     */
    @JavascriptInterface
    public void executeApplication(String packageName) {
        try {
            DebugLogger.log(this.context, this.logTag, "executeApplication", 3);
            Intent intent = this.context.getPackageManager().getLaunchIntentForPackage(packageName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);

        } catch (Exception e) {
        }
    }

    /**
     * Gives the page the SDK parameter JSON both as the return value and as a getParameter event.
     * When filter keys are set, the filtered form is used. On any exception it returns null and
     * sends no event.
     */
    @JavascriptInterface
    public Object getParameter() {
        try {
            if (this.filterCampaignKeys != null && !this.filterCampaignKeys.isEmpty()) {
                String resultMessage = this.sdkManager.getConfig().getFilteredParameterJson(this.context, this.filterCampaignKeys).toString();
                DebugLogger.log(this.context, this.logTag, "getParameter : " + resultMessage, 3);
                callEvent("{Result:true, EventName:'getParameter', EventBody:'" + resultMessage + "'}");
                return resultMessage;
            }

            String resultMessage = this.sdkManager.getConfig().getParameterJson(this.context).toString();
            DebugLogger.log(this.context, this.logTag, "getParameter : " + resultMessage, 3);
            callEvent("{Result:true, EventName:'getParameter', EventBody:'" + resultMessage + "'}");
            return resultMessage;

        } catch (Exception exception) {
        }

        return null;
    }

    /**
     * Builds the WebView and starts the page for the given load type. Type 0 shows the splash or
     * loading dialog, then the list page. Type 1 is the embedded list with no dialogs. Type 2
     * loads parameter as a URL. Type 3 loads the bridge page with parameter as PID. Type 4 loads
     * the support page. Type 5 loads the detail page for the campaign key in parameter. Any other
     * type only builds the WebView. Page loads are posted, so they run after this method returns.
     */
    public void initOfferwallLayout(int loadType, String parameter) {
        // Reset so a splash dismissed before the new page reports back reopens the loading dialog.
        this.offerwallLoaded = false;
        this.entryType = loadType;

        try {
            this.mainConfig = SdkCore.getInstance();
            this.apiClient = new NetworkRequester(this.context);
            this.sdkManager = AdPopcornSdk.getInstance(this.context);

            // Must run before the dialogs below, since it sets theme, splashShown,
            // splashRewardQuantity and the host mode flags.
            loadSplashPrefs();

            View webLayout = createWebLayout();
            addView(webLayout);

            if (loadType == 0) {
                if (!this.splashShown) {
                    showSplashDialog();
                } else {
                    showProgressDialog(true);
                }
                loadOfferwall(loadType);

            } else if (loadType == 1) {
                // Entry type 1 never shows the splash; together with the entryType check in
                // showProgressDialog, this call shows nothing.
                this.splashShown = true;
                showProgressDialog(true);
                loadOfferwall(loadType);

            } else if (loadType == 2) {
                // directUrl is loaded as given, with no loading dialog and no tap reset.
                this.directUrl = parameter;
                loadDirectUrl();

            } else if (loadType == 3) {
                this.pid = parameter;
                showProgressDialog(true);
                loadBridge(this.pid);

            } else if (loadType == 4) {
                showProgressDialog(true);
                loadCsPage();

            } else if (loadType == 5) {
                showProgressDialog(true);
                loadDetailPage(parameter);

            }

        } catch (Exception e) {
            // Any failure is only logged, which can leave the view without a page and with later
            // calls hitting null fields.
            DebugLogger.log(this.context, this.logTag, "onCreate Exception", 3);
        }
    }

    /**
     * Result is true when any package in the list is installed; the loop stops at the first one.
     * An empty array never enters the loop, so installed stays true and the reply is true. A null
     * array throws, so the reply is false.
     */
    @JavascriptInterface
    public void isInstalledPackageList(String[] pkgList) {
        boolean result = false;

        try {
            DebugLogger.log(this.context, this.logTag, "isInstalledPackageList", 3);

            boolean installed = true;
            for (int i = 0; i < pkgList.length; ++i) {
                String pkgName = pkgList[i];
                installed = isPackageInstalled(this.context, pkgName);
                if (installed) {
                    break;
                }
            }
            result = installed;
        } catch (Exception exception) {
        }

        callEvent("{Result:" + result + ", EventName:'isInstalledPackageList', ResultMessage:'check success'}");
    }

    /**
     * Lets the page switch the API calls to the staging hosts through getApiUrl. For entry type 5
     * this call is also the signal that closes the first loading dialog.
     */
    @JavascriptInterface
    public void isTestMode(boolean debugMode) {
        DebugLogger.log(this.context, this.logTag, "isTestMode : " + debugMode, 3);

        this.testMode = debugMode;

        if (this.entryType == 5) {
            this.hideLoadingBar();
        }
    }

    /**
     * Join request, code 35, built from page JSON plus the SDK's app key, user number and ad id.
     * It uses the join auth and no signature. The reply arrives in handleJoinResponse, which
     * decides what happens next from the participation type.
     */
    @JavascriptInterface
    public void joinCampaign(String data) {
        try {
            if (data == null) {
                DebugLogger.log(this.context, this.logTag, "joinCampaign jsonParameter is null", 3);
                return;
            }

            DebugLogger.log(this.context, this.logTag, "joinCampaign = " + data, 3);
            this.campaign = CampaignParser.parse(data);

            showProgressDialog(true);

            JSONObject params = new JSONObject();
            params.put("participation_type_no", this.campaign.getParticipationType());
            params.put("auth", this.campaign.getJoinAuth());
            params.put("network", DeviceInfo.getNetworkType(this.context));
            params.put("app_key", this.sdkManager.getConfig().getAppKey());
            params.put("integration_type_no", this.campaign.getIntegrationType());
            params.put("usn", this.sdkManager.getConfig().getUsn());
            params.put("adid", this.sdkManager.getConfig().getAdId());
            params.put("point", this.campaign.getPoint());
            params.put("contents_id", this.campaign.getContentsId());
            params.put("custom_param", this.campaign.getCustomParam());

            this.apiClient.request(35, getApiUrl(35), params, this);

        } catch (Exception e) {
            e.printStackTrace();
            this.hideLoadingBar();
            this.callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + mainConfig.unknownErrorMessage + "'}");
        }
    }

    /**
     * Loads a rewarded video for a placement and reports load results to the page as events tagged
     * with the placement id. If the SSP SDK is not yet initialised, creation and loading wait for
     * the init callback. Ads are cached per placement, and each load replaces the ad's listener
     * with one that forwards events and closes the loading dialog on load success or failure.
     */
    @JavascriptInterface
    public void loadRewardVideo(final String appKey, final String placementId, boolean enableLoading) {
        String errorMessage = "RV load failed";

        try {
            DebugLogger.log(this.context, this.logTag, "Offerwall RewardVideo isRVIntegrated : " + this.rewardVideoIntegrated, 3);
            DebugLogger.log(this.context, this.logTag, "Offerwall RewardVideo loadRewardVideo : " + appKey + "/" + placementId, 3);

            // Recreates the map in case it was cleared, so the containsKey calls below cannot fail
            // on null.
            if (this.rewardVideoAds == null) {
                this.rewardVideoAds = new HashMap<>();
            }

            // rewardVideoIntegrated is false unless loadOfferwall or loadBridge has run, so this
            // is the reply for every other entry type.
            if (!this.rewardVideoIntegrated) {
                callEvent("{Result:false, EventName:'OnRewardVideoAdLoadFailed', ResultMessage:'RV initialize failed', EventParam:'" + placementId + "'}");
                return;
            }

            AdPopcornSSPRewardVideoAd rewardVideoAd = null;

            // The dialog closes on OnRewardVideoAdLoaded or OnRewardVideoAdLoadFailed, or in the
            // failure path at the end of the method.
            if (enableLoading) {
                showProgressDialog(true);
            }

            if (!AdPopcornSSP.isInitialized(this.context)) {
                // Creation and loading happen inside the init callback; the same work is repeated
                // inline in the else branch for an SDK that is already initialised.
                AdPopcornSSP.init(this.context, appKey, new SdkInitListener() {
                    @Override
                    public void onInitializationFinished() {
                        AdPopcornSSPRewardVideoAd rewardVideoAd = null;

                        if (rewardVideoAds.containsKey(placementId)) {
                            DebugLogger.log(ApRewardWebOfferWallLayout.this.context, ApRewardWebOfferWallLayout.this.logTag, "Offerwall RewardVideo already created : " + placementId, 3);
                            rewardVideoAd = rewardVideoAds.get(placementId);

                        } else {
                            DebugLogger.log(ApRewardWebOfferWallLayout.this.context, ApRewardWebOfferWallLayout.this.logTag, "Offerwall RewardVideo create : " + placementId, 3);
                            rewardVideoAd = new AdPopcornSSPRewardVideoAd(rewardVideoActivity);
                            rewardVideoAds.put(placementId, rewardVideoAd);
                        }

                        rewardVideoAd.setPlacementAppKey(appKey);
                        rewardVideoAd.setPlacementId(placementId);
                        rewardVideoAd.setRewardVideoAdEventCallbackListener(new IRewardVideoAdEventCallbackListener() {
                            public void OnRewardVideoAdClicked() {
                                callEvent("{Result:true, EventName:'OnRewardVideoAdClicked', EventParam:'" + placementId + "'}");
                            }

                            public void OnRewardVideoAdClosed() {
                                callEvent("{Result:true, EventName:'OnRewardVideoAdClosed', EventParam:'" + placementId + "'}");
                            }

                            public void OnRewardVideoAdLoadFailed(SSPErrorCode errorCode) {
                                hideLoadingBar();
                                callEvent("{Result:false, EventName:'OnRewardVideoAdLoadFailed', EventParam:'" + placementId + "', ResultMessage:'" + errorCode.getErrorMessage() + "'}");
                            }

                            public void OnRewardVideoAdLoaded() {
                                hideLoadingBar();
                                callEvent("{Result:true, EventName:'OnRewardVideoAdLoaded', EventParam:'" + placementId + "'}");
                            }

                            public void OnRewardVideoAdOpenFalied() {
                                callEvent("{Result:false, EventName:'OnRewardVideoAdOpenFalied', EventParam:'" + placementId + "'}");
                            }

                            public void OnRewardVideoAdOpened() {
                                callEvent("{Result:true, EventName:'OnRewardVideoAdOpened', EventParam:'" + placementId + "'}");
                            }

                            public void OnRewardVideoPlayCompleted(int skipperOptionUsed, boolean loadNextVideo) {
                                // Completion is forwarded only when loadNextVideo is true; other
                                // completions send nothing.
                                if (loadNextVideo) {
                                    callEvent("{Result:true, EventName:'OnRewardVideoPlayCompleted', EventParam:'" + placementId + "'}");
                                }
                            }

                            public void OnRewardPlusCompleted(boolean reward, int adRewardUnit, int adRewardAmount) {}
                        });

                        rewardVideoAd.loadAd();
                    }
                });

            } else {

                if (this.rewardVideoAds.containsKey(placementId)) {
                    DebugLogger.log(this.context, this.logTag, "Offerwall RewardVideo already created : " + placementId, 3);
                    rewardVideoAd = rewardVideoAds.get(placementId);

                } else {
                    DebugLogger.log(this.context, this.logTag, "Offerwall RewardVideo create : " + placementId, 3);
                    rewardVideoAd = new AdPopcornSSPRewardVideoAd(this.rewardVideoActivity);
                    this.rewardVideoAds.put(placementId, rewardVideoAd);
                }

                rewardVideoAd.setPlacementAppKey(appKey);
                rewardVideoAd.setPlacementId(placementId);
                rewardVideoAd.setRewardVideoAdEventCallbackListener(new IRewardVideoAdEventCallbackListener() {
                    public void OnRewardVideoAdClicked() {
                        callEvent("{Result:true, EventName:'OnRewardVideoAdClicked', EventParam:'" + placementId + "'}");
                    }

                    public void OnRewardVideoAdClosed() {
                        callEvent("{Result:true, EventName:'OnRewardVideoAdClosed', EventParam:'" + placementId + "'}");
                    }

                    public void OnRewardVideoAdLoadFailed(SSPErrorCode errorCode) {
                        hideLoadingBar();
                        callEvent("{Result:false, EventName:'OnRewardVideoAdLoadFailed', EventParam:'" + placementId + "', ResultMessage:'" + errorCode.getErrorMessage() + "'}");
                    }

                    public void OnRewardVideoAdLoaded() {
                        hideLoadingBar();
                        callEvent("{Result:true, EventName:'OnRewardVideoAdLoaded', EventParam:'" + placementId + "'}");
                    }

                    public void OnRewardVideoAdOpenFalied() {
                        callEvent("{Result:false, EventName:'OnRewardVideoAdOpenFalied', EventParam:'" + placementId + "'}");
                    }

                    public void OnRewardVideoAdOpened() {
                        callEvent("{Result:true, EventName:'OnRewardVideoAdOpened', EventParam:'" + placementId + "'}");
                    }

                    public void OnRewardVideoPlayCompleted(int skipperOptionUsed, boolean loadNextVideo) {
                        if (loadNextVideo) {
                            callEvent("{Result:true, EventName:'OnRewardVideoPlayCompleted', EventParam:'" + placementId + "'}");
                        }
                    }

                    public void OnRewardPlusCompleted(boolean reward, int adRewardUnit, int adRewardAmount) {}
                });

                rewardVideoAd.loadAd();
            }

            // Returning here skips the generic failure event below, which only runs when an error
            // was caught.
            return;

        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            // The SSP SDK is missing or incompatible at runtime.
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // The event is sent before the dialog closes; both run for every caught error or
        // exception.
        callEvent("{Result:false, EventName:'OnRewardVideoAdLoadFailed', ResultMessage:'" + errorMessage + "', EventParam:'" + placementId + "'}");
        hideLoadingBar();
    }

    @JavascriptInterface
    public void logging(String category, String action) {
        // Passes page analytics to the SDK's action collector; it uses AdPopcornSdk directly, so
        // it works before initOfferwallLayout.
        AdPopcornSdk.getInstance(this.context).collectAction(category, action);
    }

    /**
     * Stores the agreement flag, which the page loaders read when they build the next URL, then
     * notifies the SDK. The loading dialog shown here stays open until a later hideLoadingBar path
     * such as onOfferwallLoadSuccess.
     */
    @JavascriptInterface
    public void onAgreePrivacy() {
        try {
            DebugLogger.log(this.context, this.logTag, "onAgreePrivacy", 3);

            PrefsManager.getInstance().putBoolean(this.context, "adpopcorn_parameter", "check_user_agreement", true);
            if (this.sdkManager != null) {
                this.sdkManager.notifyAgreePrivacy();
            }

            showProgressDialog(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false after going back one page in the WebView, meaning the press was used here.
     * Returns true when there is no history or an error happens, so the caller may close the
     * screen.
     */
    public boolean onBackPressed() {
        try {
            if (this.webView != null && this.webView.canGoBack()) {
                DebugLogger.log(this.context, this.logTag, "onBackPressed : webview canGoBack", 3);
                this.webView.goBack();
                return false;
            }
        } catch (Exception exception) {
        }
        return true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        try {
            DebugLogger.log(this.context, this.logTag, "onDetachedFromWindow", 3);

            // The teardown is posted to the main thread because WebView calls must run there.
            // Loading about:blank stops the current page, and the view is removed from its parent
            // and loses its JavaScript interface before destroy.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (webView != null) {
                            webView.loadUrl("about:blank");
                            webView.clearDisappearingChildren();
                            webView.removeAllViews();

                            // WebView.destroy should only run once the view has no parent, so the
                            // view is detached first.
                            if (webView.getParent() != null) {
                                ((ViewGroup) webView.getParent()).removeView(webView);
                            }
                            webView.removeJavascriptInterface(jsInterfaceName);
                            webView.destroy();
                        }
                    } catch (Exception e) {
                        DebugLogger.log(context, logTag, "onDetachedFromWindow" + e, 3);
                    }
                }
            });

        } catch (Exception exception) {
            DebugLogger.log(this.context, this.logTag, "onDetachedFromWindow" + exception, 3);
        }
    }

    /**
     * Always stores disagreement, but notifies the SDK only when the page asks for the offerwall
     * to close.
     */
    @JavascriptInterface
    public void onDisagreePrivacy(boolean shouldClose) {
        try {
            DebugLogger.log(this.context, this.logTag, "onDisagreePrivacy", 3);

            PrefsManager.getInstance().putBoolean(this.context, "adpopcorn_parameter", "check_user_agreement", false);
            if (shouldClose && this.sdkManager != null) {
                this.sdkManager.notifyDisagreePrivacy();
            }

        } catch (Exception e) {
        }
    }

    /**
     * Request codes 0, 3, 35 and 36 each go to their own handler; any other code is ignored.
     * Tracking requests with code 14 use their own empty listeners and never arrive here.
     */
    @Override
    public void onNetResponseListener(int requestType, NetResponse response) {
        switch (requestType) {
            case 0:
                handleCheckCampaignResponse(response);
                break;
            case 3:
                handleCheckPackageResponse(response);
                break;
            case 35:
                handleJoinResponse(response);
                break;
            case 36:
                handleCompleteResponse(response);
                break;
        }
    }

    /**
     * Handled the same way as success: marks the page loaded, closes the loading dialog and tells
     * the embedding listener, so a failed page does not leave a spinner or a waiting host.
     */
    @JavascriptInterface
    public void onOfferwallLoadFailed() {
        try {
            DebugLogger.log(this.context, this.logTag, "onOfferwallLoadFailed", 3);

            // Checked when the splash dialog is dismissed, so no new loading dialog opens after
            // this point.
            this.offerwallLoaded = true;
            this.hideLoadingBar();

            if (this.viewTypeListener != null) {
                this.viewTypeListener.OnLoadedOfferwall();
            }

        } catch (Exception exception) {
        }
    }

    @JavascriptInterface
    public void onOfferwallLoadSuccess() {
        try {
            DebugLogger.log(this.context, this.logTag, "onOfferwallLoadSuccess", 3);

            this.offerwallLoaded = true;
            this.hideLoadingBar();

            if (this.viewTypeListener != null) {
                this.viewTypeListener.OnLoadedOfferwall();
            }

        } catch (Exception exception) {
        }
    }

    /**
     * resumeTimers acts on every WebView in the process, not only this one.
     */
    public void onResume() {
        try {
            if (this.webView != null) {
                this.webView.resumeTimers();
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Loads a URL in this same WebView. The tap mark is cleared first so redirects during this
     * load stay in the WebView instead of going to the external browser.
     */
    @JavascriptInterface
    public void openInAppBrowser(final String url) {
        try {
            this.urlClicked = false;
            DebugLogger.log(this.context, this.logTag, "openInAppBrowser = " + url, 3);

            if (this.webView != null) {
                this.webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(url);
                    }
                });
            }

        } catch (Exception e) {
        }
    }

    /**
     * Opens the URL in a new offerwall activity, passing page type 2 and the URL as extras.
     * NEW_TASK allows the start from a non-Activity context, and the transition animation is
     * turned off when context is an Activity.
     */
    @JavascriptInterface
    public void openNewInAppBrowser(String url) {
        try {
            DebugLogger.log(this.context, this.logTag, "openNewInAppBrowser : " + url, 3);

            Intent intent = new Intent(this.context, ApRewardWebOfferWallActivity.class);
            intent.putExtra("offerwallWebPageType", 2);
            intent.putExtra("offerwallOpenURL", url);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            this.context.startActivity(intent);

            if (this.context instanceof Activity) {
                ((Activity) this.context).overridePendingTransition(0, 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the full offerwall through the SDK entry point; failures are dropped.
     */
    @JavascriptInterface
    public void openOfferwall() {
        try {
            DebugLogger.log(this.context, this.logTag, "JavascriptInterface openOfferwall", 3);
            Adpopcorn.openOfferwall(this.context);

        } catch (Exception exception) {
        }
    }

    /**
     * Opens the URL with any app that handles VIEW. No NEW_TASK flag is added, so this relies on
     * context being an Activity, and any failure, such as no matching app, is dropped silently.
     */
    @JavascriptInterface
    public void openWebBrowser(String url) {
        try {
            DebugLogger.log(this.context, this.logTag, "openWebBrowser = " + url, 3);

            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));

            this.context.startActivity(intent);

        } catch (Exception exception) {
        }
    }

    /**
     * Read when the queued page load runs, so it must be set before initOfferwallLayout to reach
     * the URL.
     */
    public void setApOfferWallOrientation(boolean isLandscape) {
        this.landscape = isLandscape;
    }

    public void setFilterCampaignKeyList(List<String> keyList) {
        this.filterCampaignKeys = keyList;
    }

    /**
     * Null arguments are ignored, so a value set earlier is kept.
     */
    public void setOfferwallActivity(Activity offerwallActivity, Activity rewardVideoActivity) {
        if (offerwallActivity != null) {
            this.hostActivity = offerwallActivity;
        }

        if (rewardVideoActivity != null) {
            this.rewardVideoActivity = rewardVideoActivity;
        }
    }

    /**
     * Stored for the splash dialog, which showSplashDialog reads the next time the offerwall
     * opens.
     */
    @JavascriptInterface
    public void setRewardCurrency(String currency) {
        try {
            DebugLogger.log(this.context, this.logTag, "setRewardCurrency : " + currency, 3);
            PrefsManager.getInstance().putString(this.context, "adpopcorn_splash_reward_sp", "adpopcorn_splash_reward_currency", currency);

        } catch (Exception exception) {
        }
    }

    /**
     * Stored reward amount; loadSplashPrefs reads it on the next open, and a value of 0 means no
     * splash is shown.
     */
    @JavascriptInterface
    public void setTotalReward(long amount) {
        try {
            DebugLogger.log(this.context, this.logTag, "setTotalReward : " + amount, 3);
            PrefsManager.getInstance().putLong(this.context, "adpopcorn_splash_reward_sp", "adpopcorn_splash_reward_quantity", amount);

        } catch (Exception exception) {
        }
    }

    public void setViewTypeEventListener(IViewTypeEventListener listener) {
        this.viewTypeListener = listener;
    }

    /**
     * Shows a cancellable loading dialog at the page's request. Unlike showProgressDialog it does
     * not check the entry type, but hideLoadingBar still ignores type 1, so a dialog shown here in
     * view mode only closes through dismissNativeLoadingBar.
     */
    @JavascriptInterface
    public void showNativeLoadingBar() {
        try {
            hideLoadingBar();

            // isFinishing is checked again before show because a finishing activity cannot show a
            // dialog.
            if (!((Activity) this.context).isFinishing()) {
                this.loadingDialog = new LoadingDialog(this.context, this.theme);
                this.loadingDialog.setCancelable(true);

                if (!((Activity) this.context).isFinishing()) {
                    this.loadingDialog.show();
                }
            }

        } catch (Exception exception) {
        }
    }

    /**
     * Does nothing for entry type 1. Otherwise it replaces any open dialog with a new themed one.
     * Failures, such as a context that is not an Activity, are dropped.
     */
    public void showProgressDialog(boolean cancelable) {
        try {
            if (this.entryType != 1) {
                this.hideLoadingBar();

                if (!((Activity) this.context).isFinishing()) {
                    this.loadingDialog = new LoadingDialog(this.context, this.theme);
                    this.loadingDialog.setCancelable(cancelable);

                    if (!((Activity) this.context).isFinishing()) {
                        this.loadingDialog.show();
                    }
                }
            }

        } catch (Exception exception) {
        }
    }

    /**
     * Shows the ad loaded earlier for the current campaign's placement id. The listener is
     * replaced so that a completed play also sends the completion request through
     * completeSelectedCampaign. An ad that exists but is not ready gives an open-failed event. No
     * cached ad, a null campaign or a missing SDK sends nothing.
     */
    @JavascriptInterface
    public void showRewardVideo() {
        try {
            this.hideLoadingBar();

            final String placementId = this.campaign.getRewardVideoPlacementId();
            DebugLogger.log(this.context, this.logTag, "Offerwall RewardVideo show : " + placementId, 3);

            if (!this.rewardVideoIntegrated) {
                callEvent("{Result:false, EventName:'OnRewardVideoAdOpenFalied', ResultMessage:'RV is not integrated', EventParam:'" + placementId + "'}");
                return;
            }

            AdPopcornSSPRewardVideoAd rewardVideoAd = null;

            if (this.rewardVideoAds.containsKey(placementId)) {
                DebugLogger.log(this.context, this.logTag, "Offerwall RewardVideo already created : " + placementId, 3);
                rewardVideoAd = rewardVideoAds.get(placementId);
            } else {
                DebugLogger.log(this.context, this.logTag, "Offerwall RewardVideo is not created : " + placementId, 3);
            }

            if (rewardVideoAd != null) {
                rewardVideoAd.setRewardVideoAdEventCallbackListener(new IRewardVideoAdEventCallbackListener() {
                    public void OnRewardVideoAdClicked() {
                        callEvent("{Result:true, EventName:'OnRewardVideoAdClicked', EventParam:'" + placementId + "'}");
                    }

                    public void OnRewardVideoAdClosed() {
                        callEvent("{Result:true, EventName:'OnRewardVideoAdClosed', EventParam:'" + placementId + "'}");
                    }

                    public void OnRewardVideoAdLoadFailed(SSPErrorCode errorCode) {
                        callEvent("{Result:false, EventName:'OnRewardVideoAdLoadFailed', EventParam:'" + placementId + "', ResultMessage:'" + errorCode.getErrorMessage() + "'}");
                    }

                    public void OnRewardVideoAdLoaded() {
                        callEvent("{Result:true, EventName:'OnRewardVideoAdLoaded', EventParam:'" + placementId + "'}");
                    }

                    public void OnRewardVideoAdOpenFalied() {
                        callEvent("{Result:false, EventName:'OnRewardVideoAdOpenFalied', EventParam:'" + placementId + "'}");
                    }

                    public void OnRewardVideoAdOpened() {
                        callEvent("{Result:true, EventName:'OnRewardVideoAdOpened', EventParam:'" + placementId + "'}");
                    }

                    public void OnRewardVideoPlayCompleted(int skipperOptionUsed, boolean loadNextVideo) {
                        // Completion is reported only when loadNextVideo is true, which is also
                        // the only case where the campaign is completed.
                        if (loadNextVideo) {
                            callEvent("{Result:true, EventName:'OnRewardVideoPlayCompleted', EventParam:'" + placementId + "'}");
                            completeSelectedCampaign();
                        }
                    }

                    public void OnRewardPlusCompleted(boolean reward, int adRewardUnit, int adRewardAmount) {}
                });

                // The campaign check comes after the listener is set; with a null campaign the
                // placement lookup above has already thrown.
                if (rewardVideoAd.isReady() && this.campaign != null) {
                    rewardVideoAd.showAd();
                    return;
                }

                callEvent("{Result:false, EventName:'OnRewardVideoAdOpenFalied', EventParam:'" + placementId + "'}");
            }

        } catch (NoClassDefFoundError | NoSuchMethodError | Exception exception) {
            // The SSP SDK is missing or incompatible at runtime.
        }
    }

    /**
     * Fire-and-forget GET-style hit, request code 14 with an empty body and an empty listener, so
     * the reply is ignored. apiClient is created here if initOfferwallLayout has not run.
     */
    @JavascriptInterface
    public void tracking(String url) {
        try {
            DebugLogger.log(this.context, this.logTag, "tracking = " + url, 3);

            if (this.apiClient == null) {
                this.apiClient = new NetworkRequester(this.context);
            }

            this.apiClient.request(14, url, "", new NetworkRequester.ResponseListener() {
                @Override
                public void onNetResponseListener(int actionCode, NetResponse response) {}
            });

        } catch (Exception e) {
        }
    }

    /**
     * Converts the page's height in dp to pixels for the embedding listener. Example: 300 dp at
     * density 2.0 gives 600 px. Zero or negative values are passed on unchanged.
     */
    @JavascriptInterface
    public void viewModeWebViewHeight(int heightDp) {
        try {
            int heightPx = heightDp;
            if (heightDp > 0) {
                heightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) heightDp, this.context.getResources().getDisplayMetrics());
            }

            DebugLogger.log(this.context, this.logTag, "viewModeWebViewHeight : " + heightDp + ", convertedHeight : " + heightPx, 3);

            if (this.viewTypeListener != null) {
                this.viewTypeListener.OnMeasuredOfferwallHeight(heightPx);
            }

        } catch (Exception exception) {
        }
    }

    /**
     * Reads the splash state, theme and host mode flags that initOfferwallLayout and the page
     * loaders depend on. Only the day of the year is stored, so the splash counts as already shown
     * whenever today's day number equals the saved one. Example: a saved 45 and today 45 means no
     * splash.
     */
    private void loadSplashPrefs() {
        Calendar calendar = Calendar.getInstance();
        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        this.splashRewardQuantity = PrefsManager.getInstance().getLong(this.context, "adpopcorn_splash_reward_sp", "adpopcorn_splash_reward_quantity", 0L);

        // This config flag forces the splash to be considered every time; the saved day is then
        // ignored.
        if (ApRewardConfig.alwaysShowSplash) {
            this.splashShown = false;
        } else {
            int savedDay = PrefsManager.getInstance().getInt(this.context, "adpopcorn_splash_reward_sp", "adpopcorn_splash_reward_imp_day", 0);
            if (dayOfYear == savedDay) {
                this.splashShown = true;
            }
        }

        this.theme = DialogHelper.getDialogTheme(this.context);

        try {
            // A read failure leaves both modes false, so the production host is used.
            this.stageMode = PrefsManager.getInstance().getBoolean(this.context, "adpopcorn_parameter", "adpopcorn_stage_mode", false);
            this.developerMode = PrefsManager.getInstance().getBoolean(this.context, "adpopcorn_parameter", "adpopcorn_developer_mode", false);
        } catch (Exception exception) {
        }
    }

    /**
     * Loads the detail page for one campaign key. The URL carries the app key, stored agreement
     * flag, orientation and primary colour, on the dev, stage or production host chosen by the
     * mode flags. The URL is built inside the posted runnable, so it reflects state at run time.
     */
    private void loadDetailPage(final String campaignKey) {
        try {
            this.urlClicked = false;

            this.webView.post(new Runnable() {
                @Override
                public void run() {
                    String mediaKey = sdkManager.getConfig().getAppKey();
                    boolean isAgreed = PrefsManager.getInstance().getBoolean(context, "adpopcorn_parameter", "check_user_agreement", false);

                    String url;
                    if (developerMode) {
                        url = String.format("https://dev.offerwall.adpopcorn.com/SDK/detail?mediakey=%s&campaignkey=%s&agreement=%b&isLandscape=%b&primaryColor=%s&platform=android", mediaKey, campaignKey, isAgreed, landscape, BuildVersionHelper.toColorString(ApRewardStyle.mainOfferwallColor, 100));

                    } else if (stageMode) {
                        url = String.format("https://stage.offerwall.adpopcorn.com/SDK/detail?mediakey=%s&campaignkey=%s&agreement=%b&isLandscape=%b&primaryColor=%s&platform=android", mediaKey, campaignKey, isAgreed, landscape, BuildVersionHelper.toColorString(ApRewardStyle.mainOfferwallColor, 100));

                    } else {
                        url = String.format("https://offerwall.adpopcorn.com/SDK/detail?mediakey=%s&campaignkey=%s&agreement=%b&isLandscape=%b&primaryColor=%s&platform=android", mediaKey, campaignKey, isAgreed, landscape, BuildVersionHelper.toColorString(ApRewardStyle.mainOfferwallColor, 100));
                    }

                    DebugLogger.log(context, logTag, "loadDetailPage : " + url, 3);

                    if (webView != null) {
                        webView.loadUrl(url);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the support page with the app key, orientation and colour. Its loading dialog closes
     * in onPageFinished because entryType is 4 on this path.
     */
    private void loadCsPage() {
        try {
            this.urlClicked = false;

            this.webView.post(new Runnable() {
                @Override
                public void run() {
                    String mediaKey = sdkManager.getConfig().getAppKey();

                    String url;
                    if (developerMode) {
                        url = String.format("https://dev.offerwall.adpopcorn.com/cs?mediakey=%s&isLandscape=%b&primaryColor=%s&platform=android", mediaKey, landscape, BuildVersionHelper.toColorString(ApRewardStyle.mainOfferwallColor, 100));

                    } else if (stageMode) {
                        url = String.format("https://stage.offerwall.adpopcorn.com/cs?mediakey=%s&isLandscape=%b&primaryColor=%s&platform=android", mediaKey, landscape, BuildVersionHelper.toColorString(ApRewardStyle.mainOfferwallColor, 100));

                    } else {
                        url = String.format("https://offerwall.adpopcorn.com/cs?mediakey=%s&isLandscape=%b&primaryColor=%s&platform=android", mediaKey, landscape, BuildVersionHelper.toColorString(ApRewardStyle.mainOfferwallColor, 100));
                    }

                    DebugLogger.log(context, logTag, "loadCSPage : " + url, 3);

                    if (webView != null) {
                        webView.loadUrl(url);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads directUrl unchanged, without resetting the tap mark and without showing a loading
     * dialog.
     */
    private void loadDirectUrl() {
        try {
            this.webView.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.loadUrl(directUrl);
                    }
                }
            });

        } catch (Exception exception) {
        }
    }

    /**
     * Shows the splash reward dialog when an amount above zero is stored and records today as
     * shown. Otherwise, or after the splash is dismissed, it opens the loading dialog if the page
     * has not reported back yet. It does nothing when splashShown is already true.
     */
    private void showSplashDialog() {
        try {
            if (!this.splashShown) {
                if (this.splashRewardQuantity > 0L) {
                    String currency = PrefsManager.getInstance().getString(this.context, "adpopcorn_splash_reward_sp", "adpopcorn_splash_reward_currency", "");
                    SplashRewardDialog splashDialog = new SplashRewardDialog(this.context, this.splashRewardQuantity, currency, this.theme);

                    splashDialog.show();
                    // The listener is set after show, which still works because dismissal only
                    // happens later on user action.
                    splashDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (!offerwallLoaded) {
                                showProgressDialog(true);
                            }
                        }
                    });

                    Calendar calendar = Calendar.getInstance();
                    int day = calendar.get(Calendar.DAY_OF_YEAR);
                    PrefsManager.getInstance().putInt(this.context, "adpopcorn_splash_reward_sp", "adpopcorn_splash_reward_imp_day", day);
                    return;
                }

                if (!this.offerwallLoaded) {
                    showProgressDialog(true);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a root FrameLayout holding a vertical LinearLayout that holds the WebView, and stores
     * the WebView in webView. The WebView uses the application context, so it does not keep the
     * Activity alive. JavaScript, DOM storage and automatic window opening are on, file access is
     * off, caching is disabled and cleared, and text zoom is fixed at 100 so system font scaling
     * does not change the page.
     */
    private View createWebLayout() {
        FrameLayout rootLayout = new FrameLayout(this.context);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        LinearLayout container = new LinearLayout(this.context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        rootLayout.addView(container);

        this.webView = new PopcornWebView(this.context.getApplicationContext());

        FrameLayout.LayoutParams webParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.webView.setLayoutParams(webParams);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setWebViewClient(this.webViewClient);
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setVerticalScrollbarOverlay(false);
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setHorizontalScrollbarOverlay(false);
        this.webView.setBackgroundColor(Color.WHITE);
        // Installs the tap detector whose mark handleUrl reads.
        this.webView.setOnTouchListener(this.touchListener);
        this.webView.getSettings().setDefaultTextEncodingName("UTF-8");
        this.webView.getSettings().setAllowFileAccess(false);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webView.clearCache(true);
        // Exposes every @JavascriptInterface method of this object to the page under
        // jsInterfaceName.
        this.webView.addJavascriptInterface(this, this.jsInterfaceName);
        this.webView.getSettings().setTextZoom(100);

        container.addView(this.webView);

        return rootLayout;
    }

    /**
     * No-op for entry type 1, matching showProgressDialog. Otherwise it dismisses and drops the
     * current dialog unless the activity is finishing.
     */
    private void hideLoadingBar() {
        try {
            if (this.entryType != 1) {
                if (this.loadingDialog == null || ((Activity) this.context).isFinishing()) {
                    return;
                }

                this.loadingDialog.dismiss();
                this.loadingDialog = null;
            }

        } catch (Exception exception) {
        }
    }

    /**
     * Builds a script that dispatches a window CustomEvent whose detail.data is the raw data text.
     * Example: eventName NativeEvent and data {Result:true} give window.dispatchEvent(new
     * CustomEvent("NativeEvent", {detail: {data: {Result:true}}})), spread over several lines.
     */
    private String buildNativeEventScript(String eventName, String data) {
        return new StringBuffer("window.dispatchEvent(\n   new CustomEvent(\"").append(eventName)
                .append("\", {\n           detail: {\n               data: ").append(data)
                .append("\n           }\n       }\n   )\n);").toString();
    }

    /**
     * Maps request codes to API endpoints: 0 is check campaign, 35 is join, and 36 is complete, on
     * staging hosts when testMode is true. Any other code gives an empty string.
     */
    private String getApiUrl(int requestType) {
        String url = "";

        if (this.testMode) {
            if (requestType == 0) {
                url = "https://apapi-staging.adpopcorn.com/ap/v1/sdk/media/checkcampaign";
            } else if (requestType == 35) {
                url = "https://apapi-staging.adpopcorn.com/ap/v2/sdk/media/join";
            } else if (requestType == 36) {
                url = "https://apapi-staging.adpopcorn.com/ap/v2/common/conversion/complete";
            }
        } else {
            if (requestType == 0) {
                url = "https://apapi.adpopcorn.com/ap/v1/sdk/media/checkcampaign";
            } else if (requestType == 35) {
                url = "https://apapi.adpopcorn.com/ap/v2/sdk/media/join";
            } else if (requestType == 36) {
                url = "https://apapi.adpopcorn.com/ap/v2/common/conversion/complete";
            }
        }

        return url;
    }

    /**
     * Loads the bridge page with the app key, agreement, orientation, PID and colour, and
     * refreshes rewardVideoIntegrated first. isViewType is taken from entryType, which is 3 on the
     * only call path, so it is false here.
     */
    private void loadBridge(final String pid) {
        try {
            this.urlClicked = false;

            this.webView.post(new Runnable() {
                @Override
                public void run() {
                    boolean isAgreed = PrefsManager.getInstance().getBoolean(context, "adpopcorn_parameter", "check_user_agreement", false);
                    String mediaKey = sdkManager.getConfig().getAppKey();
                    rewardVideoIntegrated = isRewardVideoIntegrated();
                    boolean isViewType = (entryType == 1);

                    String url;
                    if (developerMode) {
                        url = String.format("https://dev.offerwall.adpopcorn.com/bridge?mediakey=%s&agreement=%b&platform=android&isViewType=%b&isLandscape=%b&PID=%s&primaryColor=%s", mediaKey, isAgreed, isViewType, landscape, pid, BuildVersionHelper.toColorString(ApRewardStyle.mainOfferwallColor, 100));

                    } else if (stageMode) {
                        url = String.format("https://stage.offerwall.adpopcorn.com/bridge?mediakey=%s&agreement=%b&platform=android&isViewType=%b&isLandscape=%b&PID=%s&primaryColor=%s", mediaKey, isAgreed, isViewType, landscape, pid, BuildVersionHelper.toColorString(ApRewardStyle.mainOfferwallColor, 100));

                    } else {
                        url = String.format("https://offerwall.adpopcorn.com/bridge?mediakey=%s&agreement=%b&platform=android&isViewType=%b&isLandscape=%b&PID=%s&primaryColor=%s", mediaKey, isAgreed, isViewType, landscape, pid, BuildVersionHelper.toColorString(ApRewardStyle.mainOfferwallColor, 100));
                    }

                    DebugLogger.log(context, logTag, "loadBridge : " + url, 3);

                    if (webView != null) {
                        webView.loadUrl(url);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the offerwall list page. rewardVideoIntegrated is refreshed first so the URL and later
     * rewarded video calls agree. The title is URI-encoded, the start tab is always 0, and
     * isViewType is true only for load type 1.
     */
    private void loadOfferwall(final int loadType) {
        try {
            this.urlClicked = false;

            this.webView.post(new Runnable() {
                @Override
                public void run() {
                    boolean isAgreed = PrefsManager.getInstance().getBoolean(context, "adpopcorn_parameter", "check_user_agreement", false);
                    String mediaKey = sdkManager.getConfig().getAppKey();
                    DebugLogger.log(context, logTag, "loadOfferwall mediaKey : " + mediaKey, 3);
                    rewardVideoIntegrated = isRewardVideoIntegrated();
                    boolean isViewType = (loadType == 1);

                    String url;
                    if (developerMode) {
                        url = String.format("https://dev.offerwall.adpopcorn.com/SDK/list?mediakey=%s&agreement=%b&isRewardVideoIntegrated=%b&platform=android&offerwallTitle=%s&primaryColor=%s&startTabIndex=%d&isViewType=%b&isLandscape=%b", mediaKey, isAgreed, rewardVideoIntegrated, Uri.encode(ApRewardStyle.offerwallTitle), BuildVersionHelper.toColorString(ApRewardStyle.mainOfferwallColor, 100), 0, isViewType, landscape);

                    } else if (stageMode) {
                        url = String.format("https://stage.offerwall.adpopcorn.com/SDK/list?mediakey=%s&agreement=%b&isRewardVideoIntegrated=%b&platform=android&offerwallTitle=%s&primaryColor=%s&startTabIndex=%d&isViewType=%b&isLandscape=%b", mediaKey, isAgreed, rewardVideoIntegrated, Uri.encode(ApRewardStyle.offerwallTitle), BuildVersionHelper.toColorString(ApRewardStyle.mainOfferwallColor, 100), 0, isViewType, landscape);

                    } else {
                        url = String.format("https://offerwall.adpopcorn.com/SDK/list?mediakey=%s&agreement=%b&isRewardVideoIntegrated=%b&platform=android&offerwallTitle=%s&primaryColor=%s&startTabIndex=%d&isViewType=%b&isLandscape=%b", mediaKey, isAgreed, rewardVideoIntegrated, Uri.encode(ApRewardStyle.offerwallTitle), BuildVersionHelper.toColorString(ApRewardStyle.mainOfferwallColor, 100), 0, isViewType, landscape);
                    }

                    DebugLogger.log(context, logTag, "loadOfferwall : " + url, 3);

                    if (webView != null) {
                        webView.loadUrl(url);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the SSP class resolves by name. Any exception or linkage error means the
     * SDK is not present, and rewarded video calls then fail at once.
     */
    private boolean isRewardVideoIntegrated() {
        try {
            Class sspClass = Class.forName(this.sspClassName);
            DebugLogger.log(this.context, this.logTag, "AdPopcornSSP RewardVideo integrated : " + sspClass, 3);

        } catch (NoClassDefFoundError | NoSuchMethodError | Exception exception) {
            return false;
        }

        return true;
    }

    /**
     * Installed means getApplicationInfo finds the package; NameNotFoundException or any other
     * exception gives false.
     */
    private boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Handles the join reply (code 35). Network errors and empty bodies show an error dialog. A
     * successful join stores Auth and Tid, plus MinViewSec and ScrollTH when above zero, then
     * branches on participation type: 43, 46, 53 and 74 each have their own path. The rest read
     * RedirectURL and either finish a pending join, launch an app (type 10), open a reward dialog
     * (type 51), or report participation and open the redirect. A failed join shows the join error
     * or the server message.
     */
    private void handleJoinResponse(NetResponse response) {
        if (response != null && response.hasError()) {
            this.hideLoadingBar();
            this.callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + mainConfig.networkErrorMessage + "'}");
        } else if (response != null && !response.getBody().isEmpty()) {
            try {
                DebugLogger.log(this.context, this.logTag, "callbackJoinCampaign result = " + response.getBody(), 3);

                JSONObject json = new JSONObject(response.getBody());

                // A missing Result, ResultMsg or ResultCode throws JSONException into the outer
                // catch, which shows the network error dialog.
                boolean result = json.getBoolean("Result");
                String resultMsg = json.getString("ResultMsg");
                int resultCode = json.getInt("ResultCode");

                if (json.has("ParticipationKey") && !json.isNull("ParticipationKey")) {
                    // Stored as a decimal string, for example 12345 becomes "12345".
                    this.participationKey = "" + json.getLong("ParticipationKey");
                }

                // Closed before branching, so every path below starts with no loading dialog open;
                // the completion requests sent later open their own.
                this.hideLoadingBar();

                if (result) {
                    String auth = json.getString("Auth");
                    String tid = json.getString("Tid");

                    if (this.campaign != null) {
                        this.campaign.setAuth(auth);
                        this.campaign.setTid(tid);
                    }

                    try {
                        // The optional fields are parsed in their own try so a bad value skips
                        // only them and the join still continues.
                        try {
                            if (json.has("MinViewSec") && !json.isNull("MinViewSec")) {
                                int minViewSec = json.getInt("MinViewSec");
                                if (minViewSec > 0) {
                                    this.campaign.setMinViewSec(minViewSec);
                                }
                            }

                            if (json.has("ScrollTH") && !json.isNull("ScrollTH")) {
                                int scrollThreshold = json.getInt("ScrollTH");
                                if (scrollThreshold > 0) {
                                    this.campaign.setScrollThreshold(scrollThreshold);
                                }
                            }
                        } catch (Exception exception) {
                        }

                        // Participation type 43: build the landing target, hand it to the SDK or
                        // the browser depending on passParticipatedEvent, then fire every callback
                        // URL.
                        if (this.campaign.getParticipationType() == 43) {
                            String joinTid = json.getString("Tid");

                            if (this.campaign.getIntegrationType() == 16) {
                                JSONObject customJson = new JSONObject();
                                customJson.put("tid", joinTid);

                                // The tid is sent as URL-encoded JSON in a custom parameter.
                                // Example: tid abc gives {"tid":"abc"}, which encodes to
                                // %7B%22tid%22%3A%22abc%22%7D. If encoding fails, the raw JSON is
                                // appended instead.
                                String customValue = customJson.toString();
                                try {
                                    customValue = URLEncoder.encode(customJson.toString(), "utf-8");
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }

                                if (ApRewardConfig.passParticipatedEvent) {
                                    this.sdkManager.notifyParticipatedSuccess(this.campaign.getLandingUrl() + "&custom=" + customValue, this.campaign.getCampaignKey(), joinTid);
                                } else {
                                    this.openWebBrowser(this.campaign.getLandingUrl() + "&custom=" + customValue);
                                }

                            } else if (this.campaign.getIntegrationType() == 40) {
                                // The completed flag on the campaign keeps the completion request
                                // to one per campaign object, even when the join succeeds again.
                                if (!this.campaign.isCompleted()) {
                                    this.completeSelectedCampaign();
                                    this.campaign.setCompleted(true);
                                } else {
                                    DebugLogger.log(this.context, this.logTag, "callbackJoinCPMCampaign already completed", 3);
                                }

                                if (ApRewardConfig.passParticipatedEvent) {
                                    this.sdkManager.notifyParticipatedSuccess(this.campaign.getLandingUrl(), this.campaign.getCampaignKey(), joinTid);
                                } else {
                                    this.openWebBrowser(this.campaign.getLandingUrl());
                                }

                            } else {
                                if (ApRewardConfig.passParticipatedEvent) {
                                    this.sdkManager.notifyParticipatedSuccess(this.campaign.getLandingUrl(), this.campaign.getCampaignKey(), joinTid);
                                } else {
                                    this.openWebBrowser(this.campaign.getLandingUrl());
                                }
                            }

                            // Callback URLs are hit as fire-and-forget code 14 requests after any
                            // 43 sub-branch; a failure stops the remaining hits but is otherwise
                            // ignored.
                            try {
                                Iterator<String> iterator = this.campaign.getCallbackUrls().iterator();
                                while (iterator.hasNext()) {
                                    String trackingUrl = iterator.next();
                                    this.apiClient.request(14, trackingUrl, "", new NetworkRequester.ResponseListener() {
                                        @Override
                                        public void onNetResponseListener(int actionCode, NetResponse response) {}
                                    });
                                }
                            } catch (Exception exception) {
                            }
                            return;

                        } else if (this.campaign.getParticipationType() == 46) {
                            // Direct-open campaigns skip the dialog and open the landing URL with
                            // auth, view and scroll limits, signature and network type as query
                            // parameters. Example: landing L, auth A, minViewSec 10 give
                            // L?auth=A&minViewSec=10&scrollTH=... with the rest appended in order.
                            if (this.campaign.isDirectOpen()) {
                                this.openWebBrowser(String.format("%s?auth=%s&minViewSec=%d&scrollTH=%d&sign=%s&network=%s", this.campaign.getLandingUrl(), this.campaign.getAuth(), this.campaign.getMinViewSec(), this.campaign.getScrollThreshold(), DeviceInfo.createSign(this.campaign.getCampaignKey(), this.campaign.getAuth()), DeviceInfo.getNetworkType(this.context)));
                                return;
                            }

                            // The dialog's onCompleted sends the completion request once, guarded
                            // by the campaign's completed flag.
                            this.campaignDialog = new CpmRewardDialog(this.context, this.theme, this.campaign, this.mainConfig, new DialogListener() {
                                @Override
                                public void onCompleted() {
                                    super.onCompleted();
                                    if (!campaign.isCompleted()) {
                                        completeSelectedCampaign();
                                        campaign.setCompleted(true);
                                    }
                                }
                            });

                            this.campaignDialog.show();
                            this.campaignDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                public void onDismiss(DialogInterface dialog) {
                                }
                            });
                            return;

                        } else if (this.campaign.getParticipationType() == 53) {
                            if (this.campaign.isDirectOpen()) {
                                // Uses the auth from this response, which equals
                                // campaign.getAuth() after the earlier setAuth.
                                this.openWebBrowser(String.format("%s?auth=%s&minViewSec=%d&scrollTH=%d&sign=%s&network=%s", this.campaign.getLandingUrl(), auth, this.campaign.getMinViewSec(), this.campaign.getScrollThreshold(), DeviceInfo.createSign(this.campaign.getCampaignKey(), auth), DeviceInfo.getNetworkType(this.context)));
                                return;
                            }

                            // Same as type 46, but completion also tells the page right away with
                            // a webtoonCampaignCompleted event carrying the contents id.
                            this.campaignDialog = new CpmRewardDialog(this.context, this.theme, this.campaign, this.mainConfig, new DialogListener() {
                                @Override
                                public void onCompleted() {
                                    super.onCompleted();
                                    if (!campaign.isCompleted()) {
                                        completeSelectedCampaign();
                                        callEvent("{Result:true, EventName:'webtoonCampaignCompleted', EventParam:'" + campaign.getContentsId() + "', ResultMessage:'success'}");
                                        campaign.setCompleted(true);
                                    }
                                }
                            });

                            this.campaignDialog.show();
                            this.campaignDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                public void onDismiss(DialogInterface dialog) {
                                }
                            });
                            return;

                        } else if (this.campaign.getParticipationType() == 74) {
                            // Type 74 hands control to the page, which is expected to call
                            // showRewardVideo; completion follows when the video finishes.
                            this.hideLoadingBar();
                            this.callEvent("{Result:true, EventName:'showRewardVideo', ResultMessage:'success'}");
                            return;
                        }

                        String joinRedirectUrl = "";
                        if (json.has("RedirectURL") && !json.isNull("RedirectURL")) {
                            joinRedirectUrl = json.getString("RedirectURL");
                        }

                        // Stored on the campaign because the type 10 path reads it back as a
                        // package name.
                        if (this.campaign != null) {
                            this.campaign.setRedirectUrl(joinRedirectUrl);
                        }

                        DebugLogger.log(this.context, this.logTag, "callbackJoinCampaign success, joinRedirectURL = " + joinRedirectUrl, 3);

                        // A join requested by handleCheckPackageResponse (status 125 or the 63
                        // fallback) completes the campaign here and skips the redirect.
                        if (this.joinPending) {
                            this.completeSelectedCampaign();
                            this.joinPending = false;
                            return;
                        }

                        if (this.campaign.getParticipationType() == 10) {
                            this.hideLoadingBar();
                            this.executeApplication(this.campaign.getRedirectUrl());
                            return;

                        } else if (this.campaign.getParticipationType() == 51) {
                            this.hideLoadingBar();

                            // On completion this also asks the SDK to deliver pending rewards,
                            // which the other dialog types do not do here.
                            this.campaignDialog = new CpmRewardDialog(this.context, this.theme, this.campaign, this.mainConfig, new DialogListener() {
                                @Override
                                public void onCompleted() {
                                    super.onCompleted();
                                    if (!campaign.isCompleted()) {
                                        completeSelectedCampaign();
                                        campaign.setCompleted(true);

                                        if (sdkManager != null) {
                                            sdkManager.requestPendingReward(false);
                                        }
                                    }
                                }
                            });

                            this.campaignDialog.show();
                            this.campaignDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                public void onDismiss(DialogInterface dialog) {
                                }
                            });
                            return;
                        }

                        this.hideLoadingBar();

                        // Type 48 is treated as complete as soon as the join succeeds: the page is
                        // told and the callback URLs are fired before the redirect below.
                        if (this.campaign.getParticipationType() == 48) {
                            this.campaign.setCompleted(true);
                            this.callEvent("{Result:true, EventName:'campaignCompleted', EventParam:'" + this.campaign.getCampaignKey() + "', ResultMessage:'success'}");

                            try {
                                Iterator<String> iterator = this.campaign.getCallbackUrls().iterator();
                                while (iterator.hasNext()) {
                                    String trackingUrl = iterator.next();
                                    this.apiClient.request(14, trackingUrl, "", new NetworkRequester.ResponseListener() {
                                        @Override
                                        public void onNetResponseListener(int actionCode, NetResponse response) {}
                                    });
                                }
                            } catch (Exception exception) {
                            }
                        }

                        // With passParticipatedEvent, the SDK receives the redirect URL and
                        // participation key instead of a browser being opened.
                        if (ApRewardConfig.passParticipatedEvent) {
                            this.sdkManager.notifyParticipatedSuccess(joinRedirectUrl, this.campaign.getCampaignKey(), this.participationKey);
                        } else {
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setData(Uri.parse(joinRedirectUrl));

                            try {
                                // A failed start, such as no app for the URL, shows the browser
                                // error dialog in the page.
                                this.context.startActivity(intent);
                            } catch (Exception exception) {
                                this.callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + mainConfig.browserErrorMessage + "'}");
                                exception.printStackTrace();
                            }
                        }

                        return;

                    } catch (Exception e) {
                        // Any exception during the success branch shows the network error dialog.
                        e.printStackTrace();
                        this.hideLoadingBar();
                        this.callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + mainConfig.networkErrorMessage + "'}");
                    }

                } else {
                    // Result codes 999 and 1000 show the SDK's own join error text; any other
                    // failure shows the server message with single quotes escaped so the event
                    // literal stays valid.
                    if (resultCode == 999 || resultCode == 1000) {
                        this.callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + mainConfig.joinErrorMessage + "'}");
                    } else {
                        this.callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + resultMsg.replace("'", "\\'") + "'}");
                    }

                    return;
                }

            } catch (Exception e) {
                e.printStackTrace();
                this.hideLoadingBar();
                this.callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + mainConfig.networkErrorMessage + "'}");
            }

        } else {
            this.hideLoadingBar();
            this.callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + mainConfig.emptyResponseMessage + "'}");
        }
    }

    /**
     * Handles the check reply (code 0). It stores Status in campaignStatus and, on success, the
     * auth. Types 6, 7, 23 and 63 go on to a code 3 request for the package name, keeping the
     * dialog open. Types 1 and 2 show the detail page for status 0, 50 or 125, and a
     * reward-success dialog for any other status. All other types show the detail page. A failed
     * check shows the already-completed text for code 2000 and the check-failed text otherwise.
     */
    private void handleCheckCampaignResponse(NetResponse response) {
        if (response != null && response.hasError()) {
            hideLoadingBar();
            callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + mainConfig.networkErrorMessage + "'}");

        } else if (response != null && !response.getBody().isEmpty()) {
            try {
                DebugLogger.log(this.context, this.logTag, "callbackCheckCampaign result = " + response.getBody(), 3);

                JSONObject json = new JSONObject(response.getBody());

                int resultCode = json.getInt("ResultCode");
                boolean result = json.getBoolean("Result");
                // Read before Result is checked, so it is updated even when the check fails.
                this.campaignStatus = json.getInt("Status");

                if (result) {
                    String auth = json.getString("Auth");

                    if (this.campaign != null) {
                        this.campaign.setAuth(auth);
                    }

                    int participationType = this.campaign.getParticipationType();
                    if (participationType != 1 && participationType != 2) {
                        if (participationType == 6 || participationType == 7 || participationType == 23 || participationType == 63) {
                            // The package name is passed where the other requests pass a URL; the
                            // reply goes to handleCheckPackageResponse.
                            this.apiClient.request(3, this.campaign.getPackageName(), "", this);
                            return;
                        }

                        this.hideLoadingBar();
                        this.callEvent("{Result:true, EventName:'showDetailPage', ResultMessage:'success'}");
                        return;
                    }

                    this.hideLoadingBar();

                    if (this.campaignStatus == 0 || this.campaignStatus == 50 || this.campaignStatus == 125) {
                        this.callEvent("{Result:true, EventName:'showDetailPage', ResultMessage:'success'}");
                        return;
                    }

                    this.callEvent("{Result:true, EventName:'rewardSuccess', ResultMessage:'" + mainConfig.rewardSuccessMessage + "'}");
                    return;
                }

                this.hideLoadingBar();

                if (resultCode == 2000) {
                    this.callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + mainConfig.alreadyCompletedMessage + "'}");
                    return;
                }

                this.callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + mainConfig.checkFailedMessage + "'}");
                return;

            } catch (JSONException e) {
                this.hideLoadingBar();
                this.callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + mainConfig.unknownErrorMessage + "'}");
            }

        } else {
            this.hideLoadingBar();
            this.callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + mainConfig.emptyResponseMessage + "'}");
        }
    }

    /**
     * Handles the completion reply (code 36). The dialog is closed first, and participation type
     * 23 never shows an error dialog. On success it sends a type-specific completion event: for
     * example type 46 sends newsCampaignCompleted with the contents id and type 75 sends
     * rcpcCampaignCompleted with the script id. It also asks the SDK for pending rewards, except
     * for type 23, and always notifies campaign completion. On failure, code 2000 shows the
     * already-completed dialog plus the same completion event, code 2050 asks the page to refresh
     * its list, and any other code shows the server message.
     */
    private void handleCompleteResponse(NetResponse response) {
        this.hideLoadingBar();

        if (response != null && response.hasError()) {
            if (this.campaign.getParticipationType() != 23) {
                this.callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + mainConfig.networkErrorMessage + "'}");
            }

        } else if (response != null && !response.getBody().isEmpty()) {
            try {
                DebugLogger.log(this.context, this.logTag, "callbackCompleteReward result = " + response.getBody(), 3);

                JSONObject json = new JSONObject(response.getBody());

                boolean result = json.getBoolean("Result");
                int resultCode = json.getInt("ResultCode");
                String resultMsg = json.getString("ResultMsg");

                // Stored before the events below because the type 75 event sends the script id.
                if (json.has("ScriptId") && this.campaign != null) {
                    this.campaign.setScriptId(json.getString("ScriptId"));
                }

                if (result) {
                    // Type 23 gets both a reward dialog and a completion event, and no pending
                    // reward request.
                    if (this.campaign != null && this.campaign.getParticipationType() == 23) {
                        this.callEvent("{Result:true, EventName:'rewardSuccess', ResultMessage:'" + mainConfig.rewardSuccessMessage + "'}");
                        this.callEvent("{Result:true, EventName:'campaignCompleted', EventParam:'" + this.campaign.getCampaignKey() + "', ResultMessage:'success'}");

                    } else {
                        if (this.campaign != null && this.campaign.getParticipationType() == 43) {
                            this.callEvent("{Result:true, EventName:'cpmCampaignCompleted', EventParam:'" + this.campaign.getContentsId() + "', ResultMessage:'success'}");

                        } else if (this.campaign != null && this.campaign.getParticipationType() == 46) {
                            this.callEvent("{Result:true, EventName:'newsCampaignCompleted', EventParam:'" + this.campaign.getContentsId() + "', ResultMessage:'success'}");

                        } else if (this.campaign != null && this.campaign.getParticipationType() == 53) {
                            this.callEvent("{Result:true, EventName:'webtoonCampaignCompleted', EventParam:'" + this.campaign.getContentsId() + "', ResultMessage:'success'}");

                        } else if (this.campaign != null && this.campaign.getParticipationType() == 74) {
                            this.callEvent("{Result:true, EventName:'rewardVideoCampaignCompleted', EventParam:'" + this.campaign.getRewardVideoPlacementId() + "', ResultMessage:'success'}");

                        } else if (this.campaign != null && this.campaign.getParticipationType() == 75) {
                            this.callEvent("{Result:true, EventName:'rcpcCampaignCompleted', EventParam:'" + this.campaign.getScriptId() + "', ResultMessage:'success'}");

                        } else {
                            this.callEvent("{Result:true, EventName:'campaignCompleted', EventParam:'" + this.campaign.getCampaignKey() + "', ResultMessage:'success'}");
                        }

                        if (this.sdkManager != null) {
                            this.sdkManager.requestPendingReward(false);
                        }
                    }

                    if (this.sdkManager != null) {
                        this.sdkManager.notifyCompletedCampaign();
                    }
                    return;
                }

                // For type 23 even a failed completion is reported to the page as completed.
                if (this.campaign != null && this.campaign.getParticipationType() == 23) {
                    this.callEvent("{Result:true, EventName:'campaignCompleted', EventParam:'" + this.campaign.getCampaignKey() + "', ResultMessage:'success'}");

                } else {
                    if (resultCode == 2000) {
                        this.callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + mainConfig.alreadyCompletedMessage + "'}");

                        if (this.campaign.getParticipationType() == 43) {
                            this.callEvent("{Result:true, EventName:'cpmCampaignCompleted', EventParam:'" + this.campaign.getContentsId() + "', ResultMessage:'success'}");

                        } else if (this.campaign.getParticipationType() == 46) {
                            this.callEvent("{Result:true, EventName:'newsCampaignCompleted', EventParam:'" + this.campaign.getContentsId() + "', ResultMessage:'success'}");

                        } else if (this.campaign.getParticipationType() == 53) {
                            this.callEvent("{Result:true, EventName:'webtoonCampaignCompleted', EventParam:'" + this.campaign.getContentsId() + "', ResultMessage:'success'}");

                        } else if (this.campaign.getParticipationType() == 74) {
                            this.callEvent("{Result:true, EventName:'rewardVideoCampaignCompleted', EventParam:'" + this.campaign.getRewardVideoPlacementId() + "', ResultMessage:'success'}");

                        } else if (this.campaign.getParticipationType() == 75) {
                            this.callEvent("{Result:true, EventName:'rcpcCampaignCompleted', EventParam:'" + this.campaign.getScriptId() + "', ResultMessage:'success'}");

                        } else {
                            this.callEvent("{Result:true, EventName:'campaignCompleted', EventParam:'" + this.campaign.getCampaignKey() + "', ResultMessage:'success'}");
                        }

                    } else if (resultCode == 2050) {
                        this.callEvent("{Result:true, EventName:'refreshCampaignList', ResultMessage:'success'}");

                    } else {
                        this.callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + resultMsg.replace("'", "\\'") + "'}");
                    }
                }

            } catch (JSONException e) {
                if (this.campaign.getParticipationType() != 23) {
                    this.callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + mainConfig.unknownErrorMessage + "'}");
                }
            }

        } else if (this.campaign.getParticipationType() != 23) {
            this.callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + mainConfig.emptyResponseMessage + "'}");
        }
    }

    /**
     * Handles the code 3 reply by participation type and the stored campaignStatus. On success:
     * status 0 shows the status-failed dialog, and statuses 50, 75 and 125 lead to the detail
     * page, an app launch prompt, a direct completion, or a pending join. On a failed reply the
     * dialog closes and most cases show the detail page. Any exception just closes the dialog.
     */
    private void handleCheckPackageResponse(NetResponse response) {
        try {
            if (response != null && response.isSuccess()) {
                DebugLogger.log(this.context, this.logTag, "callbackCheckPackageName result = " + response.getBody(), 3);

                // For type 6, a status other than 0, 50 or 125 closes the dialog and sends
                // nothing.
                if (this.campaign.getParticipationType() == 6) {
                    this.hideLoadingBar();

                    if (this.campaignStatus == 0) {
                        this.callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + mainConfig.statusFailedMessage + "'}");

                    } else if (this.campaignStatus == 50 || this.campaignStatus == 125) {
                        this.callEvent("{Result:true, EventName:'showDetailPage', ResultMessage:'success'}");
                    }
                } else if (this.campaign.getParticipationType() == 7 || this.campaign.getParticipationType() == 23) {
                    if (this.campaignStatus == 0) {
                        this.hideLoadingBar();
                        this.callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + mainConfig.statusFailedMessage + "'}");

                    } else if (this.campaignStatus == 50) {
                        // Type 23 asks the page to run executeAppAndReward, while type 7 completes
                        // right away; that request opens its own dialog.
                        if (this.campaign.getParticipationType() == 23) {
                            this.hideLoadingBar();
                            this.callEvent("{Result:true, EventName:'executeAppAndReward', ResultMessage:'" + mainConfig.executeAppMessage + "'}");
                        } else {
                            this.completeSelectedCampaign();
                        }
                    } else if (this.campaignStatus == 125) {
                        // The dialog stays open; the page is asked to join, and handleJoinResponse
                        // then completes the campaign because joinPending is set.
                        this.joinPending = true;
                        this.callEvent("{Result:true, EventName:'requestJoinCampaign', ResultMessage:'success'}");
                    }
                } else if (this.campaign.getParticipationType() == 63) {
                    if (this.campaignStatus == 0) {
                        this.hideLoadingBar();
                        this.callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + mainConfig.statusFailedMessage + "'}");

                    } else if (this.campaignStatus == 50) {
                        this.hideLoadingBar();
                        this.callEvent("{Result:true, EventName:'executeAppAndReward', ResultMessage:'" + mainConfig.executeAppMessage + "'}");

                    } else if (this.campaignStatus == 75) {
                        this.hideLoadingBar();
                        this.callEvent("{Result:true, EventName:'showDetailPage', ResultMessage:'success'}");
                    } else {
                        // Any status other than 0, 50 or 75 takes this pending-join path for type
                        // 63.
                        this.joinPending = true;
                        this.callEvent("{Result:true, EventName:'requestJoinCampaign', ResultMessage:'success'}");
                    }
                } else {
                    this.hideLoadingBar();
                    this.callEvent("{Result:true, EventName:'showDetailPage', ResultMessage:'success'}");
                }

            } else {
                // A failed package request never completes or joins; at most it shows the detail
                // page.
                this.hideLoadingBar();

                if (this.campaign.getParticipationType() == 6) {
                    // For type 6, statuses outside 0, 50 and 125 close the dialog and send
                    // nothing; types 7 and 23 follow the same rule below.
                    if (this.campaignStatus == 0 || this.campaignStatus == 50 || this.campaignStatus == 125) {
                        this.callEvent("{Result:true, EventName:'showDetailPage', ResultMessage:'success'}");
                    }
                } else if (this.campaign.getParticipationType() == 7 || this.campaign.getParticipationType() == 23) {
                    if (this.campaignStatus == 0) {
                        this.callEvent("{Result:true, EventName:'showDetailPage', ResultMessage:'success'}");

                    } else if (this.campaignStatus == 50 || this.campaignStatus == 125) {
                        this.callEvent("{Result:true, EventName:'showDetailPage', ResultMessage:'success'}");
                    }
                } else if (this.campaign.getParticipationType() == 63) {
                    this.callEvent("{Result:true, EventName:'showDetailPage', ResultMessage:'success'}");
                } else {
                    this.callEvent("{Result:true, EventName:'showDetailPage', ResultMessage:'success'}");
                }
            }

        } catch (Exception e) {
            // Exceptions, including a null campaign, only close the dialog and send the page no
            // event.
            this.hideLoadingBar();
        }
    }
}
