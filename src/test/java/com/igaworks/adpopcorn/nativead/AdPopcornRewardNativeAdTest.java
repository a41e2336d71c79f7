/*
 * Drives the reward native ad view through the same calls its page makes, on a live activity.
 * setUp starts a local AdServer, saves user agreement as true, attaches the ad to the activity,
 * registers a listener that records each callback as a string, and calls loadAd so that the view's
 * first child is its WebView. Tests then call the page-facing methods directly. They check the
 * outcome in three places: the requests the server recorded, the last script evaluated in the
 * WebView, and the activities started from the host activity.
 */
package com.igaworks.adpopcorn.nativead;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.igaworks.adpopcorn.AdPopcornSdk;
import com.igaworks.adpopcorn.DeviceInfo;
import com.igaworks.adpopcorn.PrefsManager;
import com.igaworks.adpopcorn.SdkCore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.AdServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class AdPopcornRewardNativeAdTest {
    /**
     * Canned answers and recorded requests are both keyed by these paths, so each test registers
     * an answer with reply before the call that posts to that path.
     */
    private static final String CHECK = "/ap/v1/sdk/media/checkcampaign";
    private static final String JOIN = "/ap/v2/sdk/media/join";
    private static final String COMPLETE = "/ap/v2/common/conversion/complete";

    private AdServer server;
    private Activity activity;
    private AdPopcornRewardNativeAd ad;
    private WebView webView;
    /**
     * Callbacks in arrival order; a failed load is stored as "failed " plus its code, so a single
     * list assertion covers both the order and the codes.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        server = AdServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Saving agreement before loadAd is what makes the load URL carry agreement=true.
        PrefsManager.getInstance().putBoolean(activity, "adpopcorn_parameter", "check_user_agreement", true);
        ad = new AdPopcornRewardNativeAd(activity);
        activity.setContentView(ad);
        ad.setPlacementId("PID7");
        ad.setEventListener(new AdPopcornRewardNativeEventListener() {
            public void onNativeAdLoadSuccess() { events.add("success"); }
            public void onNativeAdLoadFailed(int reason) { events.add("failed " + reason); }
            public void onClicked() { events.add("clicked"); }
            public void onCompleted() { events.add("completed"); }
        });
        // The WebView is read only after loadAd, because getChildAt(0) relies on the ad having
        // added it as its first child by then.
        ad.loadAd();
        webView = (WebView) ad.getChildAt(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Only the most recent script is kept, so each new dispatch replaces the last and waitEvent
     * sees just the latest answer.
     */
    private String lastEvent() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    private void waitEvent(String text) {
        // Answers arrive after the server round trip, so this polls; the null check comes first so
        // contains is never called on null.
        Wait.until(() -> lastEvent() != null && lastEvent().contains(text));
    }

    private Intent waitStarted() {
        // peek leaves the intent in place so that the wait does not consume it, and
        // getNextStartedActivity then removes and returns it.
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Bodies are JSON, so fields are read by key rather than by matching text.
     */
    private static JSONObject body(AdServer.Request request) throws Exception {
        return new JSONObject(request.body);
    }

    @Test
    public void loadAdLoadsTheNativePageOfThePlacement() {
        // Expected URL: the app key from the SDK config, agreement=true from setUp, and placement
        // PID7; the ad view itself is the bridge named APRewardOfferwall.
        Wait.until(() -> shadowOf(webView).getLastLoadedUrl() != null);
        String appKey = AdPopcornSdk.getInstance(activity).getConfig().getAppKey();
        assertEquals("https://offerwall.adpopcorn.com/native?mediakey=" + appKey + "&agreement=true&platform=android&PID=PID7",
                shadowOf(webView).getLastLoadedUrl());
        assertSame(ad, shadowOf(webView).getJavascriptInterface("APRewardOfferwall"));
    }

    @Test
    public void aPageReachedByNavigationGetsNoBridge() {
        // Idling first lets the initial load finish before a navigation is simulated through the
        // WebViewClient.
        shadowOf(getMainLooper()).idle();
        // A page reached by navigation is loaded in the same WebView but gets no bridge, and file
        // access stays off.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://landing.example/go");
        assertEquals("https://landing.example/go", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(webView).getJavascriptInterface("APRewardOfferwall"));
        assertFalse(webView.getSettings().getAllowFileAccess());
    }

    @Test
    public void pageCallsReachTheListener() {
        // Success code 1 reports success, while 0 is reported as load failure 1000;
        // onNativeLoadFailed passes its own code unchanged, so 5 stays 5.
        ad.onNativeLoadSuccess(1);
        ad.onNativeLoadSuccess(0);
        ad.onNativeLoadFailed(5);
        ad.onAdClicked();
        assertEquals(List.of("success", "failed 1000", "failed 5", "clicked"), events);
    }

    @Test
    public void checkJoinCompleteEndsInOnCompleted() throws Exception {
        // The page passes campaigns as single-quoted JSON; Auth A1 is posted by the check and,
        // together with CampaignKey CK1, signs the completion.
        String page = "{'Auth':'A1','ParticipationTypeNo':1,'CampaignKey':'CK1','IntegrationTypeNo':16,'Point':50}";
        // A successful check with Status 0 makes the page show its detail page.
        server.reply(CHECK, "{'Result':true,'ResultCode':1,'Status':0,'Auth':'A2'}");
        ad.checkCampaign(page);
        waitEvent("showDetailPage");
        assertEquals("A1", body(server.requests(CHECK).get(0)).getString("auth"));

        server.reply(JOIN, "{'Result':true,'ResultMsg':'ok','ResultCode':1,'Auth':'A3','Tid':'T1',"
                + "'RedirectURL':'https://landing.example/go','ParticipationKey':77}");
        // Join opens the answer's RedirectURL as a new activity and posts the app key along with
        // the page's integration type 16 and point 50.
        ad.joinCampaign(page);
        assertEquals("https://landing.example/go", waitStarted().getDataString());
        JSONObject join = body(server.requests(JOIN).get(0));
        assertEquals(AdPopcornSdk.getInstance(activity).getConfig().getAppKey(), join.getString("app_key"));
        assertEquals(16, join.getInt("integration_type_no"));
        assertEquals(50, join.getInt("point"));

        server.reply(COMPLETE, "{'Result':true,'ResultCode':1,'ResultMsg':'ok'}");
        ad.completeCampaign(page);
        // Completion calls onCompleted and also dispatches campaignCompleted with CK1 as a
        // NativeEvent on window; the sign uses the page's A1, not A3 from the join answer.
        Wait.until(() -> events.contains("completed"));
        waitEvent("EventName:'campaignCompleted', EventParam:'CK1'");
        assertTrue(lastEvent().startsWith("window.dispatchEvent(\n   new CustomEvent(\"NativeEvent\""));
        assertEquals(DeviceInfo.createSign("CK1", "A1"), body(server.requests(COMPLETE).get(0)).getString("sign"));
    }

    @Test
    public void checkFailuresShowTheirTexts() {
        SdkCore texts = SdkCore.getInstance();
        String page = "{'Auth':'A1','ParticipationTypeNo':1,'CampaignKey':'CK1'}";
        // With no answer registered the call fails, and the page receives the network error text.
        ad.checkCampaign(page);
        waitEvent(texts.networkErrorMessage);

        // ResultCode 2000 maps to the already-completed text and 3000 to the check-failed text.
        server.reply(CHECK, "{'Result':false,'ResultCode':2000,'Status':0}");
        ad.checkCampaign(page);
        waitEvent(texts.alreadyCompletedMessage);

        server.reply(CHECK, "{'Result':false,'ResultCode':3000,'Status':0}");
        ad.checkCampaign(page);
        waitEvent(texts.checkFailedMessage);
    }

    @Test
    public void directOpenNewsCampaignUsesTheJoinAnswer() {
        // Type 46 with IsDirectOpen opens LandingURL itself, appending auth, minViewSec and
        // scrollTH from the join answer, a sign from CK2 and the answer's A3, and the network
        // type.
        server.reply(JOIN, "{'Result':true,'ResultMsg':'ok','ResultCode':1,'Auth':'A3','Tid':'T1','MinViewSec':15,'ScrollTH':30}");
        ad.joinCampaign("{'Auth':'A1','ParticipationTypeNo':46,'CampaignKey':'CK2','IsDirectOpen':true,"
                + "'LandingURL':'https://news.example/a'}");
        assertEquals("https://news.example/a?auth=A3&minViewSec=15&scrollTH=30&sign=" + DeviceInfo.createSign("CK2", "A3")
                + "&network=" + DeviceInfo.getNetworkType(activity), waitStarted().getDataString());
    }

    @Test
    public void completeAnswersPerCase() {
        // Type 75 dispatches rcpcCampaignCompleted with the ScriptId. Type 74 dispatches
        // rewardVideoCampaignCompleted with RVPlacementId even on code 2000. Code 2050 makes the
        // page refresh its list, and code 9 passes ResultMsg through.
        server.reply(COMPLETE, "{'Result':true,'ResultCode':1,'ResultMsg':'ok','ScriptId':'S9'}");
        ad.completeCampaign("{'Auth':'A1','ParticipationTypeNo':75,'CampaignKey':'CK3'}");
        waitEvent("EventName:'rcpcCampaignCompleted', EventParam:'S9'");

        server.reply(COMPLETE, "{'Result':false,'ResultCode':2000,'ResultMsg':'no'}");
        ad.completeCampaign("{'Auth':'A1','ParticipationTypeNo':74,'CampaignKey':'CK3','RVPlacementId':'RV1'}");
        waitEvent("EventName:'rewardVideoCampaignCompleted', EventParam:'RV1'");

        server.reply(COMPLETE, "{'Result':false,'ResultCode':2050,'ResultMsg':'no'}");
        ad.completeCampaign("{'Auth':'A1','ParticipationTypeNo':1,'CampaignKey':'CK3'}");
        waitEvent("refreshCampaignList");

        server.reply(COMPLETE, "{'Result':false,'ResultCode':9,'ResultMsg':'Server says no'}");
        ad.completeCampaign("{'Auth':'A1','ParticipationTypeNo':1,'CampaignKey':'CK3'}");
        waitEvent("ResultMessage:'Server says no'");
    }

    @Test
    public void packageTargetListAnswersThePage() {
        // The same two packages give true as the first argument with an empty second, but false
        // when moved to the second with an empty first; a single package with null gives false.
        ad.checkCampaignPackageTargetList("no.such.app,com.selteza.boy", "");
        waitEvent("{Result:true, EventName:'checkCampaignPackageTargetList'");
        ad.checkCampaignPackageTargetList("no.such.app", null);
        waitEvent("{Result:false, EventName:'checkCampaignPackageTargetList'");
        ad.checkCampaignPackageTargetList("", "no.such.app,com.selteza.boy");
        waitEvent("{Result:false, EventName:'checkCampaignPackageTargetList'");
    }
}
