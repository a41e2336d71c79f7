/*
 * Hosts a web page inside a FrameLayout that lists reward campaigns, and lets that page drive
 * native work through a JavaScript bridge. loadAd builds the WebView, registers this object under
 * the bridge name and loads a placement URL chosen by the stage and developer flags that
 * loadConfig reads. The page then calls the bridge to check, join and complete campaigns. Each of
 * those calls stores the parsed campaign in a shared field and posts a request whose reply returns
 * through onNetResponseListener, keyed by request code. The reply handlers answer the page by
 * dispatching a NativeEvent into it through callEvent, and report load, click and completion to
 * the registered listener.
 */
package com.igaworks.adpopcorn.nativead;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.igaworks.adpopcorn.Adpopcorn;
import com.igaworks.adpopcorn.PrefsManager;
import com.igaworks.adpopcorn.BuildVersionHelper;
import com.igaworks.adpopcorn.ResponseData;
import com.igaworks.adpopcorn.CpmRewardDialog;
import com.igaworks.adpopcorn.AdPopcornSdk;
import com.igaworks.adpopcorn.DialogHelper;
import com.igaworks.adpopcorn.PopcornWebView;
import com.igaworks.adpopcorn.DialogListener;
import com.igaworks.adpopcorn.DeviceInfo;
import com.igaworks.adpopcorn.SdkCore;
import com.igaworks.adpopcorn.DebugLogger;
import com.igaworks.adpopcorn.NetworkRequester;
import com.igaworks.adpopcorn.NetResponse;
import com.igaworks.adpopcorn.renewal.ApRewardConfig;
import com.igaworks.adpopcorn.renewal.ApRewardWebOfferWallActivity;
import com.igaworks.adpopcorn.CampaignParser;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdPopcornRewardNativeAd extends FrameLayout implements NetworkRequester.ResponseListener {
    /**
     * The page's script reaches this object under this name, and destroy removes the same name, so
     * both uses must stay equal.
     */
    private final String javascriptInterfaceName = "APRewardOfferwall";
    private AdPopcornRewardNativeEventListener eventListener;
    private String placementId = "";
    /**
     * Decides where navigations go. A load that follows a user tap leaves the app through an
     * ACTION_VIEW intent, and any other load stays in this WebView.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        // Consumes every URL. When clicked is set, the flag is cleared first so only the first
        // navigation after a tap is sent out, and FLAG_ACTIVITY_NEW_TASK is added because the held
        // context may not be an Activity. Without a tap the URL is loaded in this same view, and
        // returning true keeps the default handling from loading it a second time.
        private boolean handleUrlLoading(WebView view, String url) {
            DebugLogger.log(contextRef.get(), "ApRewardWebNative", "mIsClicked : " + clicked + ", urlLoading : " + url, Log.DEBUG);
            if (clicked && url != null) {
                clicked = false;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                contextRef.get().startActivity(intent);
                return true;
            }
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            DebugLogger.log(contextRef.get(), "ApRewardWebNative", "onPageFinished : " + url, Log.DEBUG);
            // Clearing the flag here means a tap only marks navigations that begin before the next
            // page finishes loading.
            clicked = false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            try {
                String url = request.getUrl().toString();
                DebugLogger.log(contextRef.get(), "ApRewardWebNative", "shouldOverrideUrlLoading : " + url, Log.DEBUG);
                return handleUrlLoading(view, url);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                DebugLogger.log(contextRef.get(), "ApRewardWebNative", "shouldOverrideUrlLoading : " + url, Log.DEBUG);
                return handleUrlLoading(view, url);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    };
    private PopcornWebView webView;
    /**
     * The touch listener sets this when a gesture counts as a tap, and the next URL load consumes
     * it. It is also reset before each placement load and by openInAppBrowser, so a page-driven
     * load is not taken for a user click.
     */
    private boolean clicked = false;
    private AdPopcornSdk sdk;
    private DialogHelper.LoadingDialog loadingDialog;
    private NetworkRequester netRequester;
    /**
     * Held weakly so this view does not keep the hosting context alive on its own. get() returns
     * null once the context is collected, and calls below that dereference it then throw.
     */
    private WeakReference<Context> contextRef;
    /**
     * Only the page sets this, through isTestMode. It selects the staging API hosts in getApiUrl
     * for check, join and complete requests.
     */
    private boolean testMode = false;
    /**
     * Read once from preferences in loadConfig. developerMode wins over stageMode when both are
     * set, and neither flag changes the API hosts, only the page URL.
     */
    private boolean stageMode = false;
    private boolean developerMode = false;
    /**
     * Status from the latest check-campaign reply. callbackCheckPackageName reads it later, so it
     * has to be stored before the request with code 3 is sent.
     */
    private int adStatus = 0;
    /**
     * Theme passed to each CpmRewardDialog, read once in loadConfig.
     */
    private int dialogStyle = 0;
    /**
     * Set when the package check asks the page to join first. The next successful join then sends
     * the complete request instead of the redirect handling, and clears the flag.
     */
    private boolean pendingComplete = false;
    private SdkCore resultMessages;
    /**
     * The campaign from the most recent check, join or complete call. Each bridge call replaces
     * it, so replies and dialogs act on whichever campaign was parsed last. Server replies write
     * auth, tid, view time and scroll threshold back into it.
     */
    private ResponseData campaign;
    private CpmRewardDialog rewardDialog;
    /**
     * Decimal text of the ParticipationKey in the last join reply. It keeps its previous value,
     * empty at first, when a reply omits the key.
     */
    private String participationKey = "";

    public AdPopcornRewardNativeAd(Context context) {
        super(context);
        // Both constructors do the same setup. loadConfig runs last because it reads preferences
        // through contextRef.
        contextRef = new WeakReference<>(context);
        this.setBackgroundColor(Color.parseColor("#ffffff"));
        netRequester = new NetworkRequester(context);
        sdk = AdPopcornSdk.getInstance(context);
        loadConfig();
    }

    public AdPopcornRewardNativeAd(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        contextRef = new WeakReference<>(context);
        this.setBackgroundColor(Color.parseColor("#ffffff"));
        netRequester = new NetworkRequester(context);
        sdk = AdPopcornSdk.getInstance(context);
        loadConfig();
    }

    /**
     * Unregisters the bridge before destroying the WebView, so the page can no longer call into
     * this object. It does nothing when loadAd was never called, because the view is only created
     * there.
     */
    public void destroy() {
        if (webView != null) {
            webView.removeJavascriptInterface(javascriptInterfaceName);
            webView.destroy();
        }
    }

    /**
     * Builds the placement page URL on the UI thread by posting to the WebView. The query carries
     * the app key, the stored user-agreement flag (false when never saved) and the placement id.
     * The host is the developer one when developerMode is set, else the stage one when stageMode
     * is set, else production. Each load is also reported through collectAction as
     * load_native_placement.
     */
    private void loadWebViewUrl() {
        try {
            // Reset so a tap left over from the previous page cannot send the new placement page
            // out to an external app.
            clicked = false;

            webView.post(new Runnable() {
                @Override
                public void run() {

                    String url = null;
                    boolean isAgr = PrefsManager.getInstance().getBoolean(contextRef.get(), "adpopcorn_parameter", "check_user_agreement", false);
                    String mediaKey = sdk.getConfig().getAppKey();
                    DebugLogger.log(contextRef.get(), "ApRewardWebNative", "loadNativeWebView mediaKey : " + mediaKey, Log.DEBUG);
                    if (contextRef.get() != null) {
                        AdPopcornSdk.getInstance(contextRef.get()).collectAction("load_native_placement", placementId);
                    }
                    if (developerMode) {
                        // Example: with app key K, agreement true and placement P, the query reads
                        // mediakey=K&agreement=true&platform=android&PID=P, with %b rendering the
                        // boolean as true or false.
                        url = String.format("https://dev.offerwall.adpopcorn.com/native?mediakey=%s&agreement=%b&platform=android&PID=%s", mediaKey, isAgr, placementId);
                    } else if (stageMode) {
                        url = String.format("https://stage.offerwall.adpopcorn.com/native?mediakey=%s&agreement=%b&platform=android&PID=%s", mediaKey, isAgr, placementId);
                    } else {
                        url = String.format("https://offerwall.adpopcorn.com/native?mediakey=%s&agreement=%b&platform=android&PID=%s", mediaKey, isAgr, placementId);

                    }
                    DebugLogger.log(contextRef.get(), "ApRewardWebNative", "loadNativeWebView : " + url, Log.DEBUG);
                    if (webView != null) {
                        webView.loadUrl(url);


                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setEventListener(AdPopcornRewardNativeEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Takes effect at the next load only, since the id is read when the posted runnable builds the
     * page URL.
     */
    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }


    /**
     * Classifies a gesture as a tap by comparing the down and up positions. The result feeds the
     * clicked flag that handleUrlLoading reads.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        private float downX;
        private float downY;
        // Allowed movement per axis, in the event's pixel coordinates, so the tolerance is not
        // scaled by screen density.
        private int tapSlop = 200;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only down and up matter. Moves and cancels are ignored, so a cancelled gesture keeps
            // its down point until the next down replaces it.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    downX = event.getX();
                    downY = event.getY();
                    break;

                case MotionEvent.ACTION_UP:

                    float upX = event.getX();
                    float upY = event.getY();

                    if (isTap(downX, upX, downY, upY)) {
                        clicked = true;
                    }

                    break;
            }
            // Returning false leaves the event to the WebView, so scrolling and clicks inside the
            // page still work.
            return false;
        }

        // Each axis is checked on its own against a limit of 200, inclusive. Example: down at
        // (10,10) and up at (150,40) give deltas of 140 and 30, which is a tap. Up at (10,260)
        // gives a vertical delta of 250, which is not.
        private boolean isTap(float downX, float upX, float downY, float upY) {
            float deltaX = Math.abs(downX - upX);
            float deltaY = Math.abs(downY - upY);

            final float threshold = tapSlop;

            if (deltaX > threshold || deltaY > threshold) {
                return false;
            } else
                return true;
        }
    };

    /**
     * Creates the WebView once, sized to fill this layout. On every call it then reapplies the
     * settings, the client, the touch listener and the bridge before loading the placement page.
     * The listener and placement id should be set before this call so the load callbacks and the
     * page URL use them. Any exception during setup is reported as load failure code 200.
     */
    public void loadAd() {
        try {
            DebugLogger.log(contextRef.get(), "ApRewardWebNative", "ApRewardWebNative loadAd", Log.DEBUG);

            if (this.webView == null) {
                // The WebView is built on the application context, while dialogs and intents below
                // use the held context.
                this.webView = new PopcornWebView(contextRef.get().getApplicationContext());
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                this.webView.setLayoutParams(layoutParams);
                this.addView(webView);
            }
            // Script must be enabled for the page and its bridge calls to work. The bridge object
            // itself is added further down.
            this.webView.getSettings().setJavaScriptEnabled(true);


            this.webView.setWebViewClient(this.webViewClient);
            this.webView.setVerticalScrollBarEnabled(false);
            this.webView.setVerticalScrollbarOverlay(false);
            this.webView.setHorizontalScrollBarEnabled(false);
            this.webView.setHorizontalScrollbarOverlay(false);
            this.webView.setBackgroundColor(Color.WHITE);
            this.webView.setOnTouchListener(this.touchListener);
            this.webView.getSettings().setDefaultTextEncodingName("UTF-8");
            this.webView.getSettings().setAllowFileAccess(false);
            this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            this.webView.getSettings().setDomStorageEnabled(true);
            // No-cache mode, together with clearing the cache, makes each load fetch the placement
            // page fresh.
            this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            this.webView.clearCache(true);
            // Exposes every @JavascriptInterface method of this view to the page under the bridge
            // name.
            this.webView.addJavascriptInterface(this, this.javascriptInterfaceName);
            // A fixed text zoom keeps the page layout independent of the system font-size setting.
            this.webView.getSettings().setTextZoom(100);

            this.loadWebViewUrl();
        } catch (Exception e) {
            if (this.eventListener != null) {
                this.eventListener.onNativeAdLoadFailed(200);
            }
        }
    }

    /**
     * The page calls this when its content loads. A result of 0 is still reported as failure with
     * code 1000, and any other value as success. Bridge methods run on a WebView background
     * thread, so the listener callbacks here arrive off the main thread.
     */
    @JavascriptInterface
    public void onNativeLoadSuccess(int result) {
        try {
            DebugLogger.log(contextRef.get(), "ApRewardWebNative", "onNativeLoadSuccess : " + result, Log.DEBUG);
            if (this.eventListener != null) {
                if (result == 0) {
                    this.eventListener.onNativeAdLoadFailed(1000);
                } else {
                    this.eventListener.onNativeAdLoadSuccess();
                }
            }
        } catch (Exception e) {

        }
    }

    @JavascriptInterface
    public void onNativeLoadFailed(int resultCode) {
        try {
            DebugLogger.log(contextRef.get(), "ApRewardWebNative", "onNativeLoadFailed : " + resultCode, Log.DEBUG);
            if (this.eventListener != null) {
                this.eventListener.onNativeAdLoadFailed(resultCode);
            }
        } catch (Exception e) {

        }
    }

    @JavascriptInterface
    public void onAdClicked() {
        try {
            DebugLogger.log(contextRef.get(), "ApRewardWebNative", "onAdClicked", Log.DEBUG);
            if (this.eventListener != null) {
                this.eventListener.onClicked();
            }
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void closeNewInAppBrowser() {
        try {
            DebugLogger.log(contextRef.get(), "ApRewardWebNative", "closeNewInAppBrowser", Log.DEBUG);

        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void isTestMode(boolean isTestMode) {
        DebugLogger.log(contextRef.get(), "ApRewardWebNative", "isTestMode : " + isTestMode, Log.DEBUG);
        testMode = isTestMode;
    }

    //Webview Functions
    @JavascriptInterface
    public void openNewInAppBrowser(final String url) {
        try {
            DebugLogger.log(contextRef.get(), "ApRewardWebNative", "openNewInAppBrowser : " + url, Log.DEBUG);

            Intent intent = new Intent(contextRef.get(), ApRewardWebOfferWallActivity.class);
            intent.putExtra("offerwallWebPageType", 2);
            intent.putExtra("offerwallOpenURL", url);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            contextRef.get().startActivity(intent);
            if (contextRef.get() instanceof Activity) {
                ((Activity) contextRef.get()).overridePendingTransition(0, 0);
            }
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void openWebBrowser(final String url) {
        try {
            DebugLogger.log(contextRef.get(), "ApRewardWebNative", "openWebBrowser = " + url, Log.DEBUG);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            contextRef.get().startActivity(intent);
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void openInAppBrowser(final String url) {
        try {
            clicked = false;
            DebugLogger.log(contextRef.get(), "ApRewardWebNative", "openInAppBrowser = " + url, Log.DEBUG);
            if (webView != null) {
                webView.post(new Runnable() {
                    public void run() {
                        webView.loadUrl(url);
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void executeApplication(String packageName) {
        try {
            DebugLogger.log(contextRef.get(), "ApRewardWebNative", "executeApplication", Log.DEBUG);
            PackageManager manager = contextRef.get().getPackageManager();
            Intent i = manager.getLaunchIntentForPackage(packageName);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            contextRef.get().startActivity(i);
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void showNativeLoadingBar() {
        try {
            dismissNativeLoadingBar();
            if (!((Activity) contextRef.get()).isFinishing()) {
                this.loadingDialog = new DialogHelper.LoadingDialog(contextRef.get(), DialogHelper.getDialogTheme(contextRef.get()));
                this.loadingDialog.setCancelable(true);
                if (!((Activity) contextRef.get()).isFinishing()) {
                    this.loadingDialog.show();
                }
            }
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void dismissNativeLoadingBar() {
        try {
            if (this.loadingDialog != null && !((Activity) contextRef.get()).isFinishing()) {
                this.loadingDialog.dismiss();
                this.loadingDialog = null;
            }

        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void tracking(String url) {
        try {
            DebugLogger.log(contextRef.get(), "ApRewardWebNative", "tracking = " + url, Log.DEBUG);
            if (netRequester == null) {
                netRequester = new NetworkRequester(contextRef.get());
            }
            netRequester.request(14, url, "", new NetworkRequester.ResponseListener() {
                @Override
                public void onNetResponseListener(int i, NetResponse networkResponse) {

                }
            });
        } catch (Exception e) {

        }

    }

    @JavascriptInterface
    public void logging(String key, String valString) {
        AdPopcornSdk sdk = AdPopcornSdk.getInstance(contextRef.get());
        sdk.collectAction(key, valString);
    }

    @JavascriptInterface
    public void openOfferwall() {
        try {
            DebugLogger.log(contextRef.get(), "ApRewardWebNative", "JavascriptInterface openOfferwall", Log.DEBUG);
            Adpopcorn.openOfferwall(contextRef.get());
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void openBridge(String targetURL) {
        try {
            DebugLogger.log(contextRef.get(), "ApRewardWebNative", "JavascriptInterface openBridge : " + targetURL, Log.DEBUG);
            Adpopcorn.openBridge(contextRef.get(), targetURL);

        } catch (Exception e) {
        }
    }

    /**
     * Sends a result to the page as a NativeEvent. The string is inserted into the script as a
     * JavaScript object literal, not parsed as JSON, so keys may be bare and values single-quoted.
     * Newlines become <br> because a raw line break inside a quoted literal would be a syntax
     * error. The work is posted to the WebView because evaluateJavascript must run on the UI
     * thread, while bridge calls arrive on another thread.
     */
    private void callEvent(final String result) {
        DebugLogger.log(contextRef.get(), "ApRewardWebNative", "callEvent : " + result, Log.DEBUG);
        webView.post(() ->
        {
            String eventData = result;
            if (result != null) {
                eventData = result.replace("\n", "<br>");

            }
            // The evaluation result is ignored; the page receives the data through its NativeEvent
            // listener.
            webView.evaluateJavascript(buildEventScript("NativeEvent", eventData), value ->
            {
            });
        });
    }

    /**
     * Wraps detail as the data field of the event's detail. Example: the name NativeEvent and the
     * detail {Result:true} produce window.dispatchEvent(new CustomEvent("NativeEvent", {detail:
     * {data: {Result:true}}})), spread over several lines. A null detail is appended as the text
     * null.
     */
    private String buildEventScript(String eventName, String detail) {
        StringBuffer js = new StringBuffer();
        js.append("window.dispatchEvent(\n");
        js.append("   new CustomEvent(\"").append(eventName).append("\", {\n");
        js.append("           detail: {\n");
        js.append("               data: ").append(detail).append("\n");
        js.append("           }\n");
        js.append("       }\n");
        js.append("   )\n");
        js.append(");");
        return js.toString();
    }

    @JavascriptInterface
    public void checkCampaign(String jsonParameter) {
        try {
            if (jsonParameter == null) {
                DebugLogger.log(contextRef.get(), "ApRewardWebNative", "checkCampaign jsonParameter is null", Log.DEBUG);
                return;
            }
            DebugLogger.log(contextRef.get(), "ApRewardWebNative", "checkCampaign = " + jsonParameter, Log.DEBUG);
            campaign = CampaignParser.parse(jsonParameter);
            showProgressDialog(true);
            JSONObject jobj = new JSONObject();
            jobj.put("auth", campaign.getJoinAuth());
            jobj.put("network", DeviceInfo.getNetworkType(contextRef.get()));

            // request code 0: check campaign
            netRequester.request(0, getApiUrl(0), jobj, this);
        } catch (Exception e) {
            hideProgress();
            callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + resultMessages.unknownErrorMessage + "'}");
        }
    }

    @JavascriptInterface
    public void joinCampaign(String jsonParameter) {
        try {
            if (jsonParameter == null) {
                DebugLogger.log(contextRef.get(), "ApRewardWebNative", "joinCampaign jsonParameter is null", Log.DEBUG);
                return;
            }
            DebugLogger.log(contextRef.get(), "ApRewardWebNative", "joinCampaign = " + jsonParameter, Log.DEBUG);
            campaign = CampaignParser.parse(jsonParameter);
            showProgressDialog(true);
            JSONObject jobj = new JSONObject();
            jobj.put("participation_type_no", campaign.getParticipationType());
            jobj.put("auth", campaign.getJoinAuth());
            jobj.put("network", DeviceInfo.getNetworkType(contextRef.get()));
            jobj.put("app_key", sdk.getConfig().getAppKey());
            jobj.put("integration_type_no", campaign.getIntegrationType());
            jobj.put("usn", sdk.getConfig().getUsn());
            jobj.put("adid", sdk.getConfig().getAdId());
            jobj.put("point", campaign.getPoint());
            jobj.put("contents_id", campaign.getContentsId());
            jobj.put("custom_param", campaign.getCustomParam());
            // request code 35: join campaign
            netRequester.request(35, getApiUrl(35), jobj, this);
        } catch (Exception e) {
            e.printStackTrace();
            hideProgress();
            callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + resultMessages.unknownErrorMessage + "'}");
        }
    }

    @JavascriptInterface
    public void completeCampaign(String jsonParameter) {
        try {
            if (jsonParameter == null) {
                DebugLogger.log(contextRef.get(), "ApRewardWebNative", "completeCampaign jsonParameter is null", Log.DEBUG);
                return;
            }
            DebugLogger.log(contextRef.get(), "ApRewardWebNative", "completeCampaign = " + jsonParameter, Log.DEBUG);
            campaign = CampaignParser.parse(jsonParameter);
            showProgressDialog(true);

            String appInstaller = null;

            // getInstallerPackageName yields the package name of the app that installed the
            // target, or null when unknown. Any lookup error, such as the package not being
            // installed, leaves it null.
            try {
                String pkgName = campaign.getPackageName();//Installer Check
                if (pkgName != null && pkgName.length() > 0) {
                    PackageManager packageManager = contextRef.get().getPackageManager();
                    appInstaller = packageManager.getInstallerPackageName(pkgName);
                }
            } catch (Exception e) {
            }

            showProgressDialog(true);

            JSONObject jobj = new JSONObject();
            jobj.put("participation_type_no", campaign.getParticipationType());
            jobj.put("auth", campaign.getJoinAuth());
            jobj.put("sign", DeviceInfo.createSign(campaign.getCampaignKey(), campaign.getJoinAuth()));
            jobj.put("network", DeviceInfo.getNetworkType(contextRef.get()));
            // With org.json, putting a null value removes the key, so an unknown installer is
            // simply left out of the request.
            jobj.put("installer", appInstaller);

            // request code 36: complete reward
            netRequester.request(36, getApiUrl(36), jobj, this);

        } catch (Exception e) {
            hideProgress();
            callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + resultMessages.unknownErrorMessage + "'}");
        }
    }

    /**
     * Completes the campaign kept from the latest check or join; dialogs, pending completions and
     * package-check branches use this path. It signs the auth written back by
     * callbackCheckCampaign or callbackJoinCampaign rather than the join auth, and sends the join
     * tid, empty when none was returned. With no stored campaign it still posts the request, with
     * type 0 and empty auth, sign and tid; the installer lookup then fails inside its own try and
     * stays null.
     */
    public void completeSelectedCampaign() {
        String appInstaller = null;

        try {
            String pkgName = campaign.getPackageName();//Installer Check
            if (pkgName != null && !pkgName.isEmpty()) {
                PackageManager packageManager = contextRef.get().getPackageManager();
                appInstaller = packageManager.getInstallerPackageName(pkgName);
            }
        } catch (Exception e) {
        }

        try {
            showProgressDialog(true);

            JSONObject jobj = new JSONObject();
            if (campaign != null) {
                jobj.put("participation_type_no", campaign.getParticipationType());
                jobj.put("auth", campaign.getAuth());
                jobj.put("sign", DeviceInfo.createSign(campaign.getCampaignKey(), campaign.getAuth()));
                if (campaign.getTid() != null) {
                    jobj.put("tid", campaign.getTid());
                } else {
                    jobj.put("tid", "");
                }
            } else {
                jobj.put("participation_type_no", 0);
                jobj.put("auth", "");
                jobj.put("sign", "");
                jobj.put("tid", "");
            }

            jobj.put("network", DeviceInfo.getNetworkType(contextRef.get()));
            jobj.put("installer", appInstaller);

            netRequester.request(36, getApiUrl(36), jobj, this);
        } catch (Exception e) {
            e.printStackTrace();
            hideProgress();
            callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + resultMessages.networkErrorMessage + "'}");
        }
    }

    /**
     * Reads the shared message set, the dialog theme and the stage and developer flags once per
     * construction. A failure leaves the defaults, false for both flags. The flags are not read
     * again, so preference changes apply only to views built afterwards.
     */
    private void loadConfig() {
        try {
            resultMessages = SdkCore.getInstance();
            dialogStyle = DialogHelper.getDialogTheme(contextRef.get());
            stageMode = PrefsManager.getInstance().getBoolean(contextRef.get(), "adpopcorn_parameter", "adpopcorn_stage_mode", false);
            developerMode = PrefsManager.getInstance().getBoolean(contextRef.get(), "adpopcorn_parameter", "adpopcorn_developer_mode", false);
        } catch (Exception e) {
        }
    }

    /**
     * Maps request codes to endpoints: 0 is check, 35 is join and 36 is complete, each on the
     * staging host when testMode is set. Any other code yields an empty string. The package check
     * with code 3 does not come through here, because it passes the package name directly.
     */
    private String getApiUrl(int requestType) {
        String apiUrl = "";

        if (testMode) {
            if (requestType == 0) {
                apiUrl = "https://apapi-staging.adpopcorn.com/ap/v1/sdk/media/checkcampaign";
            } else if (requestType == 35) {
                apiUrl = "https://apapi-staging.adpopcorn.com/ap/v2/sdk/media/join";
            } else if (requestType == 36) {
                apiUrl = "https://apapi-staging.adpopcorn.com/ap/v2/common/conversion/complete";
            }
        } else {
            if (requestType == 0) {
                apiUrl = "https://apapi.adpopcorn.com/ap/v1/sdk/media/checkcampaign";
            } else if (requestType == 35) {
                apiUrl = "https://apapi.adpopcorn.com/ap/v2/sdk/media/join";
            } else if (requestType == 36) {
                apiUrl = "https://apapi.adpopcorn.com/ap/v2/common/conversion/complete";
            }

        }

        return apiUrl;
    }

    /**
     * Handles the check reply. A transport error shows the network-error dialog, and a missing or
     * empty body shows the empty-response dialog. On success the returned auth and status are
     * stored. Types 6, 7, 23 and 63 then go on to a package check, types 1 and 2 get a detail page
     * or a reward notice depending on the status, and all other types get the detail page. A false
     * result gives the already-completed message for code 2000 and the check-failed message for
     * any other code.
     */
    private void callbackCheckCampaign(NetResponse data) {

        if (data != null && data.hasError()) {
            hideProgress();
            callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + resultMessages.networkErrorMessage + "'}");
            return;
        } else if (data == null || data.getBody().isEmpty()) {
            hideProgress();
            callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + resultMessages.emptyResponseMessage + "'}");
            return;
        }

        try {
            DebugLogger.log(contextRef.get(), "ApRewardWebNative", "callbackCheckCampaign result = " + data.getBody(), Log.DEBUG);

            JSONObject jsonObject = new JSONObject(data.getBody());
            int resultCode = jsonObject.getInt("ResultCode");
            boolean result = jsonObject.getBoolean("Result");
            // Stored before branching because the package-check reply decides from this status.
            adStatus = jsonObject.getInt("Status");


            if (result) {
                String auth = jsonObject.getString("Auth");


                if (campaign != null) {
                    campaign.setAuth(auth);
                }

                // For these types the package name itself is passed to the requester under code 3.
                // callbackCheckPackageName branches on whether that request succeeds.
                if (campaign.getParticipationType() == 6 || campaign.getParticipationType() == 7 || campaign.getParticipationType() == 23 || campaign.getParticipationType() == 63) {
                    // request code 3: check package name
                    netRequester.request(3, campaign.getPackageName(), "", this);
                } else if (campaign.getParticipationType() == 1 || campaign.getParticipationType() == 2) {
                    hideProgress();
                    // Example: a type 1 campaign with status 50 opens the detail page, while
                    // status 100 would send rewardSuccess.
                    if (adStatus == 0 || adStatus == 50 || adStatus == 125) {
                        callEvent("{Result:true, EventName:'showDetailPage', ResultMessage:'success'}");
                    } else {
                        callEvent("{Result:true, EventName:'rewardSuccess', ResultMessage:'" + resultMessages.rewardSuccessMessage + "'}");
                    }
                } else {
                    hideProgress();
                    callEvent("{Result:true, EventName:'showDetailPage', ResultMessage:'success'}");
                }
            } else {
                hideProgress();
                if (resultCode == 2000) {
                    callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + resultMessages.alreadyCompletedMessage + "'}");
                } else {
                    callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + resultMessages.checkFailedMessage + "'}");
                }
            }

        } catch (JSONException e) {
            hideProgress();
            callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + resultMessages.unknownErrorMessage + "'}");
        }

    }

    /**
     * Handles the join reply. After auth and tid are stored, types 43, 46, 53 and 74 take their
     * own paths and return. Other types store the redirect URL and participation key, then finish
     * a pending completion, launch an app (type 10), show a reward dialog (type 51) or handle the
     * redirect. A false result shows the server's message, except for codes 999 and 1000, which
     * get the generic join-error message. Any exception, including a missing required field, shows
     * the network-error dialog.
     */
    private void callbackJoinCampaign(NetResponse data) {

        if (data != null && data.hasError()) {
            hideProgress();
            callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + resultMessages.networkErrorMessage + "'}");
            return;
        } else if (data == null || data.getBody().isEmpty()) {
            hideProgress();
            callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + resultMessages.emptyResponseMessage + "'}");
            return;
        }

        try {
            DebugLogger.log(contextRef.get(), "ApRewardWebNative", "callbackJoinCampaign result = " + data.getBody(), Log.DEBUG);

            JSONObject jsonObject = new JSONObject(data.getBody());
            // Result, ResultMsg and ResultCode are required: getBoolean, getString and getInt
            // throw when a field is absent, which lands in the outer catch.
            boolean result = jsonObject.getBoolean("Result");
            String resultMsg = jsonObject.getString("ResultMsg");
            int resultCode = jsonObject.getInt("ResultCode");

            if (result) {
                hideProgress();
                String auth = jsonObject.getString("Auth");
                String joinTid = jsonObject.getString("Tid");


                if (campaign != null) {
                    campaign.setAuth(auth);
                    campaign.setTid(joinTid);
                }

                // View time and scroll threshold overwrite the parsed values only when present and
                // positive, so a 0 or null keeps what the page sent. Errors here are ignored, so
                // the join still proceeds.
                try {
                    if (jsonObject.has("MinViewSec") && !jsonObject.isNull("MinViewSec")) {
                        int minViewSec = jsonObject.getInt("MinViewSec");
                        if (minViewSec > 0) {
                            campaign.setMinViewSec(minViewSec);
                        }
                    }
                    if (jsonObject.has("ScrollTH") && !jsonObject.isNull("ScrollTH")) {
                        int scrollThreshold = jsonObject.getInt("ScrollTH");
                        if (scrollThreshold > 0) {
                            campaign.setScrollThreshold(scrollThreshold);
                        }
                    }
                } catch (Exception e) {
                }

                if (campaign.getParticipationType() == 43) {

                    String tid = jsonObject.getString("Tid");

                    // Integration 16 appends the tid as URL-encoded JSON. Example: tid T1 gives
                    // {"tid":"T1"}, encoded as %7B%22tid%22%3A%22T1%22%7D, so the landing URL gets
                    // &custom=%7B%22tid%22%3A%22T1%22%7D. If encoding fails, the raw JSON is used.
                    if (campaign.getIntegrationType() == 16) {
                        JSONObject customParam = new JSONObject();
                        customParam.put("tid", tid);

                        String param = customParam.toString();
                        try {
                            param = URLEncoder.encode(customParam.toString(), "utf-8");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        openWebBrowser(campaign.getLandingUrl() + "&custom=" + param);

                    } else if (campaign.getIntegrationType() == 40) {
                        // The completed flag makes the complete request go out at most once for
                        // each parsed campaign object.
                        if (!campaign.isCompleted()) {
                            completeSelectedCampaign();
                            campaign.setCompleted(true);
                        } else {
                            DebugLogger.log(contextRef.get(), "ApRewardWebNative", "callbackJoinCPMCampaign already completed", Log.DEBUG);
                        }
                        openWebBrowser(campaign.getLandingUrl());
                    } else {
                        openWebBrowser(campaign.getLandingUrl());
                    }

                    // Each callback URL gets a fire-and-forget request with code 14. Replies are
                    // ignored, and a missing list is absorbed by the catch.
                    try {
                        List<String> callback = campaign.getCallbackUrls();
                        for (String link : callback) {
                            netRequester.request(14, link, "", new NetworkRequester.ResponseListener() {
                                @Override
                                public void onNetResponseListener(int i, NetResponse networkResponse) {

                                }
                            });
                        }
                    } catch (Exception e) {
                    }
                    return;
                }

                if (campaign.getParticipationType() == 46) {
                    // Direct open skips the dialog. The landing URL gets the auth, the minimum
                    // view seconds, the scroll threshold, a sign over the campaign key and auth,
                    // and the network type as query parameters.
                    if (campaign.isDirectOpen()) {
                        openWebBrowser(String.format("%s?auth=%s&minViewSec=%d&scrollTH=%d&sign=%s&network=%s", campaign.getLandingUrl(), campaign.getAuth(), campaign.getMinViewSec(), campaign.getScrollThreshold(), DeviceInfo.createSign(campaign.getCampaignKey(), campaign.getAuth()), DeviceInfo.getNetworkType(contextRef.get())));
                        return;
                    }
                    // The dialog drives completion: its onCompleted sends the complete request
                    // once, guarded by the campaign's completed flag.
                    rewardDialog = new CpmRewardDialog(contextRef.get(), dialogStyle, campaign, resultMessages, new DialogListener() {
                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            if (!campaign.isCompleted()) {
                                completeSelectedCampaign();
                                campaign.setCompleted(true);
                            }
                        }
                    });
                    rewardDialog.show();
                    rewardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                    return;
                } else if (campaign.getParticipationType() == 53) {
                    if (campaign.isDirectOpen()) {
                        // Uses the auth local from this reply, which is the same value just
                        // written into the campaign.
                        openWebBrowser(String.format("%s?auth=%s&minViewSec=%d&scrollTH=%d&sign=%s&network=%s", campaign.getLandingUrl(), auth, campaign.getMinViewSec(), campaign.getScrollThreshold(), DeviceInfo.createSign(campaign.getCampaignKey(), auth), DeviceInfo.getNetworkType(contextRef.get())));
                        return;
                    }
                    rewardDialog = new CpmRewardDialog(contextRef.get(), dialogStyle, campaign, resultMessages, new DialogListener() {
                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            if (!campaign.isCompleted()) {
                                completeSelectedCampaign();
                                // The page gets webtoonCampaignCompleted here as soon as the
                                // request is sent, and again when callbackCompleteReward sees
                                // success.
                                AdPopcornRewardNativeAd.this.callEvent("{Result:true, EventName:'webtoonCampaignCompleted', EventParam:'" + campaign.getContentsId() + "', ResultMessage:'success'}");
                                campaign.setCompleted(true);
                            }
                        }
                    });
                    rewardDialog.show();
                    rewardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                    return;
                } else if (campaign.getParticipationType() == 74) {
                    hideProgress();
                    // Type 74 only tells the page to show its reward video. Completion is reported
                    // through callbackCompleteReward, which names the video placement id.
                    callEvent("{Result:true, EventName:'showRewardVideo', ResultMessage:'success'}");
                    return;
                }

                // 정상일 경우 JoinRedirectURL 사용.
                String redirectUrl = "";

                // RedirectURL is optional; without it the redirect stays empty and is stored as
                // empty.
                if (jsonObject.has("RedirectURL") && !jsonObject.isNull("RedirectURL")) {
                    redirectUrl = jsonObject.getString("RedirectURL");
                }

                if (campaign != null) {
                    campaign.setRedirectUrl(redirectUrl);
                }

                if (jsonObject.has("ParticipationKey") && !jsonObject.isNull("ParticipationKey")) {
                    // Read as a long and kept as decimal text, so 12345 becomes "12345". A
                    // non-numeric value throws into the network-error path.
                    participationKey = "" + jsonObject.getLong("ParticipationKey");
                }
                DebugLogger.log(contextRef.get(), "ApRewardWebNative", "callbackJoinCampaign success, joinRedirectURL = " + redirectUrl, Log.DEBUG);

                // A join started at the package check's request ends here with the completion,
                // skipping the redirect, dialogs and app launch. The flag is then cleared so the
                // next join behaves normally.
                if (pendingComplete) {
                    completeSelectedCampaign();
                    pendingComplete = false;
                    return;
                }

                if (campaign.getParticipationType() == 10) {
                    hideProgress();
                    // For type 10, the stored redirect value is used as the package name to
                    // launch.
                    executeApplication(campaign.getRedirectUrl());
                } else if (campaign.getParticipationType() == 51) {
                    hideProgress();
                    rewardDialog = new CpmRewardDialog(contextRef.get(), dialogStyle, campaign, resultMessages, new DialogListener() {
                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            if (!campaign.isCompleted()) {
                                completeSelectedCampaign();
                                campaign.setCompleted(true);
                                // Type 51 also asks the SDK for pending rewards once the
                                // completion request has been sent.
                                if (sdk != null) {
                                    sdk.requestPendingReward(false);
                                }
                            }
                        }
                    });
                    rewardDialog.show();
                    rewardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                    return;
                } else {
                    hideProgress();

                    // Type 48 counts as completed at join: the page gets campaignCompleted with
                    // the campaign key and the callback URLs are fired. The redirect handling
                    // below still runs afterwards.
                    if (campaign.getParticipationType() == 48) {
                        campaign.setCompleted(true);
                        AdPopcornRewardNativeAd.this.callEvent("{Result:true, EventName:'campaignCompleted', EventParam:'" + campaign.getCampaignKey() + "', ResultMessage:'success'}");
                        try {
                            List<String> callback = campaign.getCallbackUrls();
                            for (String link : callback) {
                                netRequester.request(14, link, "", new NetworkRequester.ResponseListener() {
                                    @Override
                                    public void onNetResponseListener(int i, NetResponse networkResponse) {

                                    }
                                });
                            }
                        } catch (Exception e) {
                        }
                    }

                    // With the config switch on, the SDK is told about the participation
                    // (redirect, campaign key and participation key) and nothing is opened.
                    // Otherwise the redirect opens through ACTION_VIEW, and a failure to start,
                    // such as no app for an empty URL, shows the browser-error dialog.
                    if (ApRewardConfig.passParticipatedEvent) {
                        sdk.notifyParticipatedSuccess(redirectUrl, campaign.getCampaignKey(), participationKey);
                    } else {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(redirectUrl));

                        try {
                            contextRef.get().startActivity(intent);
                        } catch (Exception e) {
                            callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + resultMessages.browserErrorMessage + "'}");
                        }
                    }
                }

            } else {
                hideProgress();
                // The server message is shown with its single quotes escaped so it stays inside
                // the quoted literal. Example: can't join becomes can\'t join.
                if (resultCode != 999 && resultCode != 1000) {
                    callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + resultMsg.replace("'", "\\'") + "'}");
                } else {
                    callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + resultMessages.joinErrorMessage + "'}");
                }
            }
        } catch (Exception e) {
            hideProgress();
            callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + resultMessages.networkErrorMessage + "'}");
        }
    }

    /**
     * Decides the next step from the package request and the status saved by
     * callbackCheckCampaign. On a successful request, type 6 shows the status-failed dialog at
     * status 0 and the detail page at 50 or 125. Type 63 branches on 0, 50 and 75, and at any
     * other status asks the page to join with pendingComplete set. Types 7 and 23 fail at 0; at
     * 50, type 23 gets launch-and-reward and type 7 completes at once; at 125 both ask the page to
     * join. A failed request shows the detail page, except that types 6, 7 and 23 send nothing at
     * statuses other than 0, 50 and 125.
     */
    private void callbackCheckPackageName(NetResponse data) {
        try {
            if (data != null && data.isSuccess()) {
                DebugLogger.log(contextRef.get(), "ApRewardWebNative", "callbackCheckPackageName result = " + data.getBody(), Log.DEBUG);

                if (campaign.getParticipationType() == 6) {
                    hideProgress();

                    if (adStatus == 0) {
                        callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + resultMessages.statusFailedMessage + "'}");
                    } else if (adStatus == 50 || adStatus == 125) {
                        callEvent("{Result:true, EventName:'showDetailPage', ResultMessage:'success'}");
                    }
                } else if (campaign.getParticipationType() == 63) {
                    if (adStatus == 0) {
                        hideProgress();
                        callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + resultMessages.statusFailedMessage + "'}");
                    } else if (adStatus == 50) {
                        hideProgress();
                        callEvent("{Result:true, EventName:'executeAppAndReward', ResultMessage:'" + resultMessages.executeAppMessage + "'}");
                    } else if (adStatus == 75) {
                        hideProgress();
                        callEvent("{Result:true, EventName:'showDetailPage', ResultMessage:'success'}");
                    } else {
                        // The page is asked to call joinCampaign, and the flag makes
                        // callbackJoinCampaign complete the campaign once that join succeeds.
                        pendingComplete = true;
                        callEvent("{Result:true, EventName:'requestJoinCampaign', ResultMessage:'success'}");
                    }

                } else if (campaign.getParticipationType() == 7 || campaign.getParticipationType() == 23) {
                    if (adStatus == 0) {
                        hideProgress();
                        callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + resultMessages.statusFailedMessage + "'}");
                    } else if (adStatus == 50) {
                        if (campaign.getParticipationType() == 23) {
                            hideProgress();
                            callEvent("{Result:true, EventName:'executeAppAndReward', ResultMessage:'" + resultMessages.executeAppMessage + "'}");
                        } else {
                            // Type 7 at status 50 completes straight away, with no page event
                            // until callbackCompleteReward.
                            completeSelectedCampaign();
                        }
                    } else if (adStatus == 125) {
                        pendingComplete = true;
                        callEvent("{Result:true, EventName:'requestJoinCampaign', ResultMessage:'success'}");
                    }
                } else {
                    hideProgress();
                    callEvent("{Result:true, EventName:'showDetailPage' , ResultMessage:'success'}");
                }
            } else {
                hideProgress();
                if (campaign.getParticipationType() == 6) {
                    if (adStatus == 0) {
                        callEvent("{Result:true, EventName:'showDetailPage', ResultMessage:'success'}");
                    } else if (adStatus == 50 || adStatus == 125) {
                        callEvent("{Result:true, EventName:'showDetailPage', ResultMessage:'success'}");
                    }
                } else if (campaign.getParticipationType() == 63) {
                    callEvent("{Result:true, EventName:'showDetailPage', ResultMessage:'success'}");
                } else if (campaign.getParticipationType() == 7 || campaign.getParticipationType() == 23) {
                    if (adStatus == 0) {
                        callEvent("{Result:true, EventName:'showDetailPage', ResultMessage:'success'}");
                    } else if (adStatus == 50 || adStatus == 125) {
                        callEvent("{Result:true, EventName:'showDetailPage', ResultMessage:'success'}");
                    }
                } else {
                    callEvent("{Result:true, EventName:'showDetailPage', ResultMessage:'success'}");
                }
            }
        } catch (Exception e) {
            // The page receives no event for an exception here.
            hideProgress();
        }
    }

    /**
     * getApplicationInfo throws when the package is not found, so any exception, including one
     * from a null name, counts as not installed.
     */
    private boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @JavascriptInterface
    public void checkCampaignPackageTargetList(String target, String detarget) {
        boolean checkResult = false;
        try {
            DebugLogger.log(contextRef.get(), "ApRewardWebNative", "checkCampaignPackageTargetList target : " + target, Log.DEBUG);
            checkResult = true;
            if (target != null && !target.isEmpty()) {
                // Names are not trimmed, so a space after a comma becomes part of the looked-up
                // name.
                String[] targetArray = target.split(",");
                List<String> targetList = new ArrayList<>(Arrays.asList(targetArray));
                for (int i = 0; i < targetList.size(); i++) {
                    String checkPkgName = targetList.get(i);
                    DebugLogger.log(contextRef.get(), "ApRewardWebNative", "checkCampaignPackageTargetList packageName : " + checkPkgName, Log.DEBUG);
                    checkResult = isPackageInstalled(contextRef.get(), checkPkgName);
                    if (checkResult) {
                        break;
                    }
                }
            }

            DebugLogger.log(contextRef.get(), "ApRewardWebNative", "checkCampaignPackageTargetList detarget : " + detarget, Log.DEBUG);

            // The detarget list is checked only while the result is still true, since nothing can
            // turn a false result back to true.
            if (detarget != null && !detarget.isEmpty() && checkResult) {
                String[] detargetArray = detarget.split(",");
                List<String> detargetList = new ArrayList<>(Arrays.asList(detargetArray));

                for (int i = 0; i < detargetList.size(); i++) {
                    String checkPkgName = detargetList.get(i);
                    DebugLogger.log(contextRef.get(), "ApRewardWebNative", "checkCampaignPackageTargetList detarget packageName : " + checkPkgName, Log.DEBUG);

                    if (isPackageInstalled(contextRef.get(), checkPkgName)) {
                        checkResult = false;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            checkResult = false;
        }
        callEvent("{Result:" + checkResult + ", EventName:'checkCampaignPackageTargetList', ResultMessage:'check success'}");
    }

    @JavascriptInterface
    public void checkViewVisibility() {
        try {
            boolean result = BuildVersionHelper.isViewVisible(this);
            DebugLogger.log(contextRef.get(), "ApRewardWebNative", "checkViewVisibility : " + result, Log.DEBUG);
            if (result) {
                callEvent("{Result:true, EventName:'checkViewVisibility', ResultMessage:''}");
            } else {
                callEvent("{Result:false, EventName:'checkViewVisibility', ResultMessage:''}");
            }
        } catch (Exception e) {

        }
    }

    @JavascriptInterface
    public Object getParameter() {
        try {

            String param = sdk.getConfig().getParameterJson(contextRef.get()).toString();
            DebugLogger.log(contextRef.get(), "ApRewardWebNative", "getParameter : " + param, Log.DEBUG);
            String result = "{Result:true, EventName:'getParameter', EventBody:'" + param + "'}";
            callEvent(result);
            return param;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onNetResponseListener(int requestCode, NetResponse data) {
        switch (requestCode) {
            case 0:
                callbackCheckCampaign(data);
                break;
            case 35:
                callbackJoinCampaign(data);
                break;
            case 36:
                callbackCompleteReward(data);
                break;
            case 3:
                callbackCheckPackageName(data);
                break;
        }
    }

    /**
     * Handles the complete reply and tells the page the outcome. Type 23 is handled quietly:
     * transport errors, empty bodies and parse failures send nothing, and a false result still
     * reports campaignCompleted. Other types get a type-specific completed event on success or on
     * code 2000, refreshCampaignList on 2050, or the server message for any other code. Only a
     * true result reaches notifyCompleted.
     */
    private void callbackCompleteReward(NetResponse data) {
        hideProgress();

        if (data != null && data.hasError()) {
            if (campaign.getParticipationType() != 23) {
                callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + resultMessages.networkErrorMessage + "'}");
            }
            return;
        } else if (data == null || data.getBody().isEmpty()) {
            if (campaign.getParticipationType() != 23) {
                callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + resultMessages.emptyResponseMessage + "'}");
            }
            return;
        }
        try {
            DebugLogger.log(contextRef.get(), "ApRewardWebNative", "callbackCompleteReward result = " + data.getBody(), Log.DEBUG);

            JSONObject jsonObject = new JSONObject(data.getBody());
            boolean result = jsonObject.getBoolean("Result");
            int resultCode = jsonObject.getInt("ResultCode");
            String resultMsg = jsonObject.getString("ResultMsg");

            // ScriptId is stored before the result branches so the type 75 events below read the
            // value from this reply.
            if (jsonObject.has("ScriptId")) {
                if (campaign != null) {
                    campaign.setScriptId(jsonObject.getString("ScriptId"));
                }
            }

            if (result) {
                //성공 메시지 show
                if (campaign != null && campaign.getParticipationType() == 23) {
                    // Type 23 gets both the reward notice and the completion event, and no
                    // pending-reward request.
                    callEvent("{Result:true, EventName:'rewardSuccess', ResultMessage:'" + resultMessages.rewardSuccessMessage + "'}");
                    callEvent("{Result:true, EventName:'campaignCompleted', EventParam:'" + campaign.getCampaignKey() + "', ResultMessage:'success'}");
                } else {
                    // Event and parameter by type: 43 sends cpmCampaignCompleted, 46
                    // newsCampaignCompleted and 53 webtoonCampaignCompleted, each with the
                    // contents id. Type 74 sends the video placement id, type 75 the script id,
                    // and all other types send the campaign key.
                    if (campaign != null && campaign.getParticipationType() == 43) {
                        callEvent("{Result:true, EventName:'cpmCampaignCompleted', EventParam:'" + campaign.getContentsId() + "', ResultMessage:'success'}");
                    } else if (campaign != null && campaign.getParticipationType() == 46) {
                        callEvent("{Result:true, EventName:'newsCampaignCompleted', EventParam:'" + campaign.getContentsId() + "', ResultMessage:'success'}");
                    } else if (campaign != null && campaign.getParticipationType() == 53) {
                        callEvent("{Result:true, EventName:'webtoonCampaignCompleted', EventParam:'" + campaign.getContentsId() + "', ResultMessage:'success'}");
                    } else if (campaign != null && campaign.getParticipationType() == 74) {
                        callEvent("{Result:true, EventName:'rewardVideoCampaignCompleted', EventParam:'" + campaign.getRewardVideoPlacementId() + "', ResultMessage:'success'}");
                    } else if (campaign != null && campaign.getParticipationType() == 75) {
                        callEvent("{Result:true, EventName:'rcpcCampaignCompleted', EventParam:'" + campaign.getScriptId() + "', ResultMessage:'success'}");
                    } else {
                        callEvent("{Result:true, EventName:'campaignCompleted', EventParam:'" + campaign.getCampaignKey() + "', ResultMessage:'success'}");
                    }

                    // After any success for a type other than 23, the SDK is asked for pending
                    // rewards.
                    if (sdk != null) {
                        sdk.requestPendingReward(false);
                    }
                }
                notifyCompleted();
            } else {
                if (campaign != null && campaign.getParticipationType() == 23) {
                    callEvent("{Result:true, EventName:'campaignCompleted', EventParam:'" + campaign.getCampaignKey() + "', ResultMessage:'success'}");
                } else {
                    // Code 2000 shows the already-completed dialog and then still sends the
                    // matching completed event for the campaign's type.
                    if (resultCode == 2000) {
                        callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + resultMessages.alreadyCompletedMessage + "'}");
                        if (campaign != null && campaign.getParticipationType() == 43) {
                            callEvent("{Result:true, EventName:'cpmCampaignCompleted', EventParam:'" + campaign.getContentsId() + "', ResultMessage:'success'}");
                        } else if (campaign != null && campaign.getParticipationType() == 46) {
                            callEvent("{Result:true, EventName:'newsCampaignCompleted', EventParam:'" + campaign.getContentsId() + "', ResultMessage:'success'}");
                        } else if (campaign != null && campaign.getParticipationType() == 53) {
                            callEvent("{Result:true, EventName:'webtoonCampaignCompleted', EventParam:'" + campaign.getContentsId() + "', ResultMessage:'success'}");
                        } else if (campaign != null && campaign.getParticipationType() == 74) {
                            callEvent("{Result:true, EventName:'rewardVideoCampaignCompleted', EventParam:'" + campaign.getRewardVideoPlacementId() + "', ResultMessage:'success'}");
                        } else if (campaign != null && campaign.getParticipationType() == 75) {
                            callEvent("{Result:true, EventName:'rcpcCampaignCompleted', EventParam:'" + campaign.getScriptId() + "', ResultMessage:'success'}");
                        } else {
                            callEvent("{Result:true, EventName:'campaignCompleted', EventParam:'" + campaign.getCampaignKey() + "', ResultMessage:'success'}");
                        }
                    } else if (resultCode == 2050) {
                        callEvent("{Result:true, EventName:'refreshCampaignList', ResultMessage:'success'}");
                    } else {
                        callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + resultMsg.replace("'", "\\'") + "'}");
                    }
                }
            }
        } catch (JSONException e) {
            if (campaign.getParticipationType() != 23) {
                callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + resultMessages.unknownErrorMessage + "'}");
            }
        }

    }

    /**
     * Reads the listener into a local once, so the null check and the call see the same value.
     */
    private void notifyCompleted() {
        DebugLogger.log(contextRef.get(), "ApRewardWebNative", "onAdCompletedEvent", Log.DEBUG);
        AdPopcornRewardNativeEventListener listener = eventListener;
        if (listener != null) {
            listener.onCompleted();
        }
    }

    public void showProgressDialog(boolean cancelable) {
        try {
            hideProgress();
        } catch (Exception e) {
        }

    }

    private void hideProgress() {
    }
}
