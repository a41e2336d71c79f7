/*
 * Drives the web offerwall activity and its layout the way its page and the SDK entry points
 * would. setUp resets the SDK and ad-info singletons by reflection, reads the app key, and records
 * SDK-wide listener events in heard. The open calls only start an intent, so each must be followed
 * by startNext, which builds the activity from that intent and finds the layout and its WebView.
 * Results are checked through server requests, the WebView's last URL and script, saved
 * preferences, shown dialogs and started activities.
 */
package com.igaworks.adpopcorn.renewal;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.igaworks.adpopcorn.AdInfoProvider;
import com.igaworks.adpopcorn.AdPopcornSdk;
import com.igaworks.adpopcorn.Adpopcorn;
import com.igaworks.adpopcorn.DeviceInfo;
import com.igaworks.adpopcorn.PrefsManager;
import com.igaworks.adpopcorn.SdkCore;
import com.igaworks.adpopcorn.SplashRewardDialog;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener;
import com.igaworks.adpopcorn.renewal.layout.web.ApRewardWebOfferWallLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.AdServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class ApRewardWebOfferWallActivityTest {
    private static final String CHECK = "/ap/v1/sdk/media/checkcampaign";
    private static final String JOIN = "/ap/v2/sdk/media/join";
    private static final String COMPLETE = "/ap/v2/common/conversion/complete";
    /**
     * The campaign as the page sends it, in JSON with unquoted keys; Auth p1 and key ck1 go into
     * the check body and the completion sign.
     */
    private static final String CAMPAIGN = "{Auth:'p1', ParticipationTypeNo:1, CampaignKey:'ck1'}";

    private AdServer server;
    private Application app;
    private final List<String> heard = new ArrayList<>();
    private ActivityController<ApRewardWebOfferWallActivity> controller;
    private ApRewardWebOfferWallLayout layout;
    private WebView web;
    private String key;

    @Before
    public void setUp() throws Exception {
        server = AdServer.start();
        app = RuntimeEnvironment.getApplication();
        // Setting both instances to null makes getInstance build new ones for this test rather
        // than reuse those from an earlier test.
        Field instance = AdPopcornSdk.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field provider = AdInfoProvider.class.getDeclaredField("instance");
        provider.setAccessible(true);
        provider.set(null, null);
        key = AdPopcornSdk.getInstance(app).getConfig().getAppKey();
        AdPopcornSdk.getInstance(app).setEventListener(new IAdPOPcornEventListener() {
            public void OnAgreePrivacy() { heard.add("agree"); }
            public void OnDisagreePrivacy() { heard.add("disagree"); }
            public void OnClosedOfferWallPage() { heard.add("closed"); }
            public void OnCompletedCampaign() { heard.add("completed"); }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the activity with the intent the code last started, as Android would. */
    private ApRewardWebOfferWallActivity startNext() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // setup runs the activity through resume, and idling lets posted work such as the first
        // page load finish before the WebView is read; the layout is taken as the content view's
        // first child.
        controller = Robolectric.buildActivity(ApRewardWebOfferWallActivity.class, intent).setup();
        shadowOf(getMainLooper()).idle();
        layout = (ApRewardWebOfferWallLayout) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        web = all(layout, WebView.class).get(0);
        return controller.get();
    }

    /**
     * Searches the view tree depth first, parent before children, so get(0) is the outermost
     * match.
     */
    private static <T> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    private String url() {
        return shadowOf(web).getLastLoadedUrl();
    }

    /**
     * Every part must be in the same script, because a later dispatch replaces an earlier one;
     * requiring "NativeEvent" rejects scripts that are not event dispatches.
     */
    private void waitEvent(String... parts) {
        Wait.until(() -> {
            String js = shadowOf(web).getLastEvaluatedJavascript();
            for (String part : parts) {
                if (js == null || !js.contains(part)) {
                    return false;
                }
            }
            return js.contains("\"NativeEvent\"");
        });
    }

    /**
     * Returns the latest body posted to the path; get throws if nothing was posted.
     */
    private String body(String path) {
        List<AdServer.Request> requests = server.requests(path);
        return requests.get(requests.size() - 1).body;
    }

    /**
     * Agreement lives in preferences and reads false when it was never saved.
     */
    private boolean agreed() {
        return PrefsManager.getInstance().getBoolean(app, "adpopcorn_parameter", "check_user_agreement", false);
    }

    @Test
    public void offerwallLoadsListPageHandsParametersAndSavesPrivacyChoice() {
        Adpopcorn.openOfferwall(app);
        startNext();
        // Fresh state loads the list page with agreement=false; getParameter hands the config, app
        // key included, to the page as a getParameter event.
        assertTrue(url(), url().startsWith("https://offerwall.adpopcorn.com/SDK/list?mediakey=" + key + "&agreement=false&isRewardVideoIntegrated=true&platform=android"));

        String parameters = (String) layout.getParameter();
        assertTrue(parameters, parameters.contains("\"app_key\":\"" + key + "\""));
        waitEvent("EventName:'getParameter'", parameters);

        // Agreeing saves true, so the next opening carries agreement=true; disagreeing clears it,
        // and both reach the SDK listener in that order.
        layout.onAgreePrivacy();
        assertTrue(agreed());
        Adpopcorn.openOfferwall(app);
        startNext();
        assertTrue(url(), url().contains("&agreement=true&"));

        layout.onDisagreePrivacy(true);
        assertFalse(agreed());
        assertEquals(List.of("agree", "disagree"), heard);
    }

    @Test
    public void campaignCheckJoinCompleteDispatchesEachAnswerToThePage() {
        Adpopcorn.openOfferwall(app);
        ApRewardWebOfferWallActivity activity = startNext();
        // The join body must carry the advertising id, so the test waits until it is ready.
        Wait.until(AdPopcornSdk.getInstance(app).getConfig()::isAdIdReady);

        // Check posts the page's Auth p1; join opens RedirectURL; completion signs ck1 with p1 and
        // fires OnCompletedCampaign once.
        server.reply(CHECK, "{Result:true, ResultCode:1, Status:0, Auth:'a1'}");
        layout.checkCampaign(CAMPAIGN);
        waitEvent("EventName:'showDetailPage'");
        assertTrue(body(CHECK), body(CHECK).contains("\"auth\":\"p1\""));

        server.reply(JOIN, "{Result:true, ResultCode:1, ResultMsg:'ok', Auth:'a2', Tid:'t2', RedirectURL:'https://land.test/r'}");
        layout.joinCampaign(CAMPAIGN);
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("https://land.test/r", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(body(JOIN).contains("\"participation_type_no\":1"));
        assertTrue(body(JOIN).contains("\"app_key\":\"" + key + "\""));
        assertTrue(body(JOIN).contains("\"adid\":\"" + AdvertisingIdClient.getAdvertisingIdInfo(app).getId() + "\""));

        server.reply(COMPLETE, "{Result:true, ResultCode:1, ResultMsg:'ok'}");
        layout.completeCampaign(CAMPAIGN);
        waitEvent("EventName:'campaignCompleted'", "EventParam:'ck1'");
        assertTrue(body(COMPLETE).contains("\"sign\":\"" + DeviceInfo.createSign("ck1", "p1") + "\""));
        assertEquals(List.of("completed"), heard);
    }

    @Test
    public void appCampaignsGoOnByWhetherTheirAppIsInstalled() {
        // With Status 50: type 23 with an installed app executes it, type 7 with an installed app
        // completes at once with one request, and type 23 with a missing app falls back to the
        // detail page.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.game.installed";
        shadowOf(app.getPackageManager()).installPackage(installed);
        Adpopcorn.openOfferwall(app);
        startNext();
        server.reply(CHECK, "{Result:true, ResultCode:1, Status:50, Auth:'a1'}");
        server.reply(COMPLETE, "{Result:true, ResultCode:1, ResultMsg:'ok'}");

        layout.checkCampaign("{Auth:'p1', ParticipationTypeNo:23, CampaignKey:'ck1', PackageName:'com.game.installed'}");
        waitEvent("EventName:'executeAppAndReward'");

        layout.checkCampaign("{Auth:'p2', ParticipationTypeNo:7, CampaignKey:'ck2', PackageName:'com.game.installed'}");
        waitEvent("EventName:'campaignCompleted'", "EventParam:'ck2'");
        assertEquals(1, server.requests(COMPLETE).size());

        layout.checkCampaign("{Auth:'p3', ParticipationTypeNo:23, CampaignKey:'ck3', PackageName:'com.game.missing'}");
        waitEvent("EventName:'showDetailPage'");
    }

    @Test
    public void serverFailuresBecomeNormalDialogs() {
        Adpopcorn.openOfferwall(app);
        startNext();

        // With no answer registered the check shows the network error text, and a join failure
        // with code 999 shows the join error text rather than the server's ResultMsg.
        layout.checkCampaign(CAMPAIGN);
        waitEvent("EventName:'normalDialog'", SdkCore.getInstance().networkErrorMessage);

        server.reply(JOIN, "{Result:false, ResultCode:999, ResultMsg:'server says no'}");
        layout.joinCampaign(CAMPAIGN);
        waitEvent("EventName:'normalDialog'", SdkCore.getInstance().joinErrorMessage);
    }

    @Test
    public void rewardVideoLoadsAndShowsAndItsCompletionCompletesTheCampaign() {
        Adpopcorn.openOfferwall(app);
        startNext();

        // The loaded video is announced with its placement id rv1. Join of type 74 for rv1 asks
        // the page to show the video, and showing it completes with auth and tid from the join
        // answer.
        layout.loadRewardVideo("sspkey", "rv1", false);
        waitEvent("EventName:'OnRewardVideoAdLoaded'", "EventParam:'rv1'");

        server.reply(JOIN, "{Result:true, ResultCode:1, ResultMsg:'ok', Auth:'a3', Tid:'t3'}");
        layout.joinCampaign("{Auth:'p3', ParticipationTypeNo:74, CampaignKey:'ck3', RVPlacementId:'rv1'}");
        waitEvent("EventName:'showRewardVideo'");

        server.reply(COMPLETE, "{Result:true, ResultCode:1, ResultMsg:'ok'}");
        layout.showRewardVideo();
        waitEvent("EventName:'rewardVideoCampaignCompleted'", "EventParam:'rv1'");
        assertTrue(body(COMPLETE).contains("\"auth\":\"a3\""));
        assertTrue(body(COMPLETE).contains("\"tid\":\"t3\""));
    }

    /**
     * Counts every SplashRewardDialog shown so far in this test.
     */
    private long splashDialogs() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof SplashRewardDialog).count();
    }

    @Test
    public void splashDialogShowsTheSavedTotalRewardOncePerDay() {
        // The first opening has no saved total, so it shows no splash. After 1500 coin is saved,
        // the next opening shows "1,500 coin", and a third adds none, so the count stays at 1.
        Adpopcorn.openOfferwall(app);
        startNext();
        assertEquals(0, splashDialogs());
        layout.setTotalReward(1500);
        layout.setRewardCurrency("coin");

        Adpopcorn.openOfferwall(app);
        startNext();
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash instanceof SplashRewardDialog);
        StringBuilder texts = new StringBuilder();
        // Joins every TextView's text with a separator, so the assertion matches "1,500 coin" as a
        // whole text.
        for (TextView text : all(splash.getWindow().getDecorView(), TextView.class)) {
            texts.append(text.getText()).append('|');
        }
        assertTrue(texts.toString(), texts.toString().contains("1,500 coin|"));

        Adpopcorn.openOfferwall(app);
        startNext();
        assertEquals(1, splashDialogs());
    }

    @Test
    public void closeTellsTheListenerAndFinishes() {
        Adpopcorn.openOfferwall(app);
        ApRewardWebOfferWallActivity activity = startNext();

        // Closing reports to the listener first and then finishes the activity.
        layout.closeOfferwall();
        assertEquals(List.of("closed"), heard);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesBackInThePageFirst() {
        Adpopcorn.openOfferwall(app);
        ApRewardWebOfferWallActivity activity = startNext();
        // Two history entries let the first back press go back inside the WebView and leave the
        // activity open; the second back press finishes it.
        shadowOf(web).pushEntryToHistory(url());
        shadowOf(web).pushEntryToHistory("https://offerwall.adpopcorn.com/SDK/other");

        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlyTheSdkPagesGetTheBridge() {
        Adpopcorn.openOfferwall(app);
        ApRewardWebOfferWallActivity activity = startNext();
        // SDK pages get the layout as their bridge, with file access off. A page opened in the
        // in-app browser loses the bridge, and going back to the SDK page restores it.
        assertSame(layout, shadowOf(web).getJavascriptInterface("APRewardOfferwall"));
        assertFalse(web.getSettings().getAllowFileAccess());
        shadowOf(web).pushEntryToHistory(url());

        layout.openInAppBrowser("https://land.test/page");
        shadowOf(getMainLooper()).idle();
        assertEquals("https://land.test/page", url());
        shadowOf(web).pushEntryToHistory(url());
        assertNull(shadowOf(web).getJavascriptInterface("APRewardOfferwall"));

        activity.onBackPressed();
        assertSame(layout, shadowOf(web).getJavascriptInterface("APRewardOfferwall"));
    }

    @Test
    public void bridgeDetailAndDirectEntriesLoadTheirPages() {
        // openBridge loads the bridge page with the PID. openCampaignDetailPage loads the detail
        // page and passes ck9 to its close callback once the activity is destroyed.
        Adpopcorn.openBridge(app, "pid9");
        startNext();
        assertTrue(url(), url().startsWith("https://offerwall.adpopcorn.com/bridge?mediakey=" + key + "&agreement=false"));
        assertTrue(url(), url().contains("&PID=pid9&"));

        List<String> closedKeys = new ArrayList<>();
        Adpopcorn.openCampaignDetailPage(app, "ck9", closedKeys::add);
        startNext();
        assertTrue(url(), url().startsWith("https://offerwall.adpopcorn.com/SDK/detail?mediakey=" + key + "&campaignkey=ck9&"));

        // This starts a further activity, which the later startNext shows with the direct URL.
        layout.openNewInAppBrowser("https://page.test/direct");
        controller.pause().stop().destroy();
        assertEquals(List.of("ck9"), closedKeys);

        startNext();
        assertEquals("https://page.test/direct", url());
    }
}
