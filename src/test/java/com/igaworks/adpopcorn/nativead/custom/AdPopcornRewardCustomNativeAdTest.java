/*
 * Drives the custom native ad, which loads campaigns as model objects and runs clicks, joins,
 * completions and impression pings with no page of its own. Each test starts a local AdServer,
 * builds the ad on a fresh activity with placement pid1, and records listener callbacks in an
 * Events object. The load helper registers a campaign-list answer and waits for models, because
 * later clicks and impressions look campaigns up by the keys loaded there. Started intents are
 * read from the application shadow.
 */
package com.igaworks.adpopcorn.nativead.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.igaworks.adpopcorn.CpmRewardDialog;
import com.igaworks.adpopcorn.DeviceInfo;
import com.igaworks.adpopcorn.renewal.ApRewardWebOfferWallActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.AdServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class AdPopcornRewardCustomNativeAdTest {
    private static final String LOAD = "/ap/v2/sdk/native/campaign";
    private static final String JOIN = "/ap/v2/sdk/media/join";
    private static final String COMPLETE = "/ap/v2/common/conversion/complete";

    private AdServer server;
    private AdPopcornRewardCustomNativeAd ad;
    private final Events events = new Events();

    /**
     * Each field stays null or false until its callback fires, so tests can wait on it, and reset
     * it to null between steps.
     */
    static class Events implements AdPopcornRewardCustomNativeEventListener {
        List<AdPopcornRewardCustomNativeAdModel> models;
        Integer loadFailed;
        Integer failedEvent;
        boolean clicked;
        boolean completed;

        public void onCustomNativeLoadSuccess(List<AdPopcornRewardCustomNativeAdModel> list) { models = list; }
        public void onCustomNativeLoadFailed(int code) { loadFailed = code; }
        public void onCustomNativeClickSuccess() { clicked = true; }
        public void onCustomNativeCompleted() { completed = true; }
        public void onCustomNativeFailedEvent(int code) { failedEvent = code; }
    }

    @Before
    public void setUp() {
        server = AdServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ad = new AdPopcornRewardCustomNativeAd(activity);
        ad.setPlacementId("pid1");
        ad.setCustomWebNativeEventListener(events);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** One entry of the load answer's CampaignList. */
    private static String campaign(String key, int type, int integration, String more) {
        // Each campaign shares Reward 300, JoinAuth ja, a landing URL, two impression URLs and one
        // callback URL, and the tests count the /imp1, /imp2 and /cb paths on the server; more is
        // appended raw, so it must begin with a comma.
        return "{\"CampaignKey\":\"" + key + "\",\"Title\":\"T-" + key + "\",\"Reward\":300"
                + ",\"ParticipationTypeNo\":" + type + ",\"IntegrationTypeNo\":" + integration
                + ",\"JoinAuth\":\"ja\",\"LandingURL\":\"https://land.example/l?a=1\""
                + ",\"ImpressionURLs\":[\"https://t.example/imp1\",\"https://t.example/imp2\"]"
                + ",\"CallbackURLs\":[\"https://t.example/cb\"]" + more + "}";
    }

    /**
     * The answer is registered before loadAd so it is in place when the request goes out, then
     * this blocks until the models arrive.
     */
    private void load(String... campaigns) {
        server.reply(LOAD, "{\"Result\":true,\"ResultCode\":1,\"CampaignList\":[" + String.join(",", campaigns) + "]}");
        ad.loadAd();
        Wait.until(() -> events.models != null);
    }

    /**
     * Removes and returns the next started intent, so each call sees a different one.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void loadAdReportsTheCampaignsAsModels() throws Exception {
        load(campaign("n1", 43, 40, ""), campaign("n2", 79, 0, ""));

        // The load posts the placement as pid; models keep the answer's order and map CampaignKey,
        // Title and Reward, so 300 becomes 300L.
        assertEquals("pid1", new JSONObject(server.requests(LOAD).get(0).body).getString("pid"));
        assertEquals(2, events.models.size());
        AdPopcornRewardCustomNativeAdModel first = events.models.get(0);
        assertEquals("n1", first.getNativeCampaignId());
        assertEquals("T-n1", first.getTitle());
        assertEquals(300L, first.getReward());
        assertEquals("n2", events.models.get(1).getNativeCampaignId());
    }

    @Test
    public void loadFailureCodeIsReported() {
        // A false answer reports its own ResultCode, while an empty body is reported as 200;
        // loadFailed is reset so the second wait needs a new callback.
        server.reply(LOAD, "{\"Result\":false,\"ResultCode\":9000}");
        ad.loadAd();
        Wait.until(() -> events.loadFailed != null);
        assertEquals(9000, events.loadFailed.intValue());

        events.loadFailed = null;
        server.reply(LOAD, "");
        ad.loadAd();
        Wait.until(() -> events.loadFailed != null);
        assertEquals(200, events.loadFailed.intValue());
    }

    /** Type 43 / integration 40: join, complete once, landing page, callback ping; Result:true completes. */
    @Test
    public void clickJoinsOpensTheLandingPageAndCompletes() throws Exception {
        // Waits on both the completion callback and the single /cb ping, since they arrive
        // separately. Join posts the campaign's type, JoinAuth as auth and the integration type;
        // complete posts auth and tid from the join answer and signs n1 with a1.
        load(campaign("n1", 43, 40, ""));
        server.reply(JOIN, "{\"Result\":true,\"ResultCode\":1,\"Auth\":\"a1\",\"Tid\":\"t1\"}");
        server.reply(COMPLETE, "{\"Result\":true}");

        ad.clickCampaign("n1");
        Wait.until(() -> events.completed && server.requests("/cb").size() == 1);

        JSONObject join = new JSONObject(server.requests(JOIN).get(0).body);
        assertEquals(43, join.getInt("participation_type_no"));
        assertEquals("ja", join.getString("auth"));
        assertEquals(40, join.getInt("integration_type_no"));
        Intent landing = nextStarted();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        assertEquals("https://land.example/l?a=1", landing.getDataString());
        JSONObject complete = new JSONObject(server.requests(COMPLETE).get(0).body);
        assertEquals("a1", complete.getString("auth"));
        assertEquals("t1", complete.getString("tid"));
        assertEquals(DeviceInfo.createSign("n1", "a1"), complete.getString("sign"));
        assertTrue(events.clicked);
    }

    @Test
    public void joinFailureCodesAreReported() {
        // For type 79 a failed join with code 999 is reported as 1002, while type 80 reports code
        // 7 unchanged.
        load(campaign("n1", 79, 0, ""), campaign("n2", 80, 0, ""));
        server.reply(JOIN, "{\"Result\":false,\"ResultCode\":999}");
        ad.clickCampaign("n1");
        Wait.until(() -> events.failedEvent != null);
        assertEquals(1002, events.failedEvent.intValue());

        events.failedEvent = null;
        server.reply(JOIN, "{\"Result\":false,\"ResultCode\":7}");
        ad.clickCampaign("n2");
        Wait.until(() -> events.failedEvent != null);
        assertEquals(7, events.failedEvent.intValue());
    }

    @Test
    public void clickOnADetailCampaignOpensItsDetailPage() {
        // With IsDetailPage the click opens the offerwall activity with page type 5 and the key as
        // offerwallOpenURL, reports the click, and sends no join.
        load(campaign("n1", 43, 40, ",\"IsDetailPage\":true"));
        ad.clickCampaign("n1");

        Intent detail = nextStarted();
        assertEquals(ApRewardWebOfferWallActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(5, detail.getIntExtra("offerwallWebPageType", 0));
        assertEquals("n1", detail.getStringExtra("offerwallOpenURL"));
        assertTrue(events.clicked);
        assertTrue(server.requests(JOIN).isEmpty());
    }

    @Test
    public void type51JoinShowsTheRewardDialog() {
        // Type 51 with WebURL shows a CpmRewardDialog after a successful join; the dialog is
        // checked once the click callback has fired.
        load(campaign("n1", 51, 0, ",\"WebURL\":\"https://web.example/p\""));
        server.reply(JOIN, "{\"Result\":true,\"ResultCode\":1,\"Auth\":\"a1\",\"Tid\":\"t1\",\"MinViewSec\":10}");
        ad.clickCampaign("n1");
        Wait.until(() -> events.clicked);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CpmRewardDialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void impressionPingsEachUrlOnce() throws Exception {
        load(campaign("n1", 43, 40, ""));
        // Calling twice must still ping each impression URL once; the sleep after the wait gives a
        // late duplicate time to arrive before the counts are checked.
        ad.impressionCampaign("n1");
        ad.impressionCampaign("n1");
        Wait.until(() -> server.requests("/imp1").size() == 1 && server.requests("/imp2").size() == 1);
        Thread.sleep(200);
        assertEquals(1, server.requests("/imp1").size());
        assertEquals(1, server.requests("/imp2").size());
    }
}
