/*
 * Robolectric tests of AdPopcornSdk against a local AdServer that records requests and returns the
 * reply set for each path. Each test starts with the SDK singleton, its activity and
 * AdInfoProvider cleared, and sets manifest meta-data through the shadow package manager.
 * Asynchronous answers are collected in got and awaited by count. The tests cover config loading,
 * the action log queue, reward summaries, participation, the pending-then-complete client reward
 * flow, and screen orientation with openUrl.
 */
package com.igaworks.adpopcorn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.igaworks.adpopcorn.cores.model.APClientRewardItem;
import com.igaworks.adpopcorn.interfaces.IAPClientRewardCallbackListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AdServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class AdPopcornSdkTest {
    private static final String ACTION = "/ap/v1/sdk/behavior/action";
    private static final String SUMMARY = "/ap/v2/sdk/media/offerwallsummary";
    private static final String PARTICIPATE = "/ap/v1/sdk/media/tryparticipatecampaign";
    private static final String PENDING = "/ap/v1/sdk/media/clientpendingreward";
    private static final String COMPLETE = "/ap/v1/sdk/media/clientcompletereward";

    private AdServer server;
    private Context context;
    /**
     * Each listener call is stored in arrival order as an array of its arguments, for await and
     * assertCall to compare.
     */
    private final List<Object[]> got = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // These singletons live in static fields; without clearing them by reflection, a test
        // would reuse the SDK and ad id state of the test before it.
        clear(AdPopcornSdk.class, "instance");
        clear(AdPopcornSdk.class, "activity");
        clear(AdInfoProvider.class, "instance");
        server = AdServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Passing null as the target only works for a static field; for an instance field Field.set
     * throws.
     */
    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Replaces the app's manifest meta-data with string key/value pairs, so pairs must have an
     * even count.
     */
    private void meta(String... pairs) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            bundle.putString(pairs[i], pairs[i + 1]);
        }
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = bundle;
    }

    private Object[] await(int count) {
        Wait.until(() -> got.size() >= count);
        return got.get(count - 1);
    }

    private static void assertCall(Object[] call, Object... expected) {
        // Comparing as lists checks length, order and each value with equals, so an int argument
        // must be given as an int, not a long.
        assertEquals(java.util.Arrays.asList(expected), java.util.Arrays.asList(call));
    }

    @Test
    public void startReadsMetaDataAndRestoresSavedValues() throws Exception {
        // Both the igaworks_ and the adpopcorn_ name are set for the app key, and "app1" is
        // expected below, so the adpopcorn_ name must win.
        meta("igaworks_app_key", "old", "adpopcorn_app_key", "app1", "igaworks_hash_key", "hash1",
                "igaworks_market_info", "google", "igaworks_reward_server_type", "client");
        PrefsManager.getInstance().putString(context, "adpopcorn_parameter", "adpopcorn_sdk_usn", "u7");
        // The saved market "onestore" is expected in the page parameters over the meta-data's
        // "google", so a saved value must override meta-data.
        PrefsManager.getInstance().putString(context, "adpopcorn_parameter", "adpopcorn_sdk_market", "onestore");
        PackageInfo store = new PackageInfo();
        store.packageName = "com.lguplus.appstore";
        shadowOf(context.getPackageManager()).installPackage(store);

        AdPopcornSdk sdk = AdPopcornSdk.getInstance(context);
        AdRequestParams config = sdk.getConfig();
        assertEquals("app1", config.getAppKey());
        assertEquals("hash1", config.getHashKey());
        assertEquals("u7", config.getUsn());
        JSONObject page = config.getParameterJson(context);
        assertEquals("onestore", page.getString("market"));
        assertTrue(page.getBoolean("store_installed"));

        // setConfigValue changes the config object returned earlier, so getConfig hands out the
        // live object.
        sdk.setConfigValue("igaworks_hash_key", "hash2");
        assertEquals("hash2", config.getHashKey());

        // With the reward server type client and no reward listener, checkClientRewardConfig must
        // throw a RuntimeException whose message names the meta-data key. Once a listener is set,
        // the same call must pass.
        try {
            sdk.checkClientRewardConfig(context);
            fail("no reward listener");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("igaworks_reward_server_type"));
        }
        sdk.setClientRewardListener(new Rewards());
        sdk.checkClientRewardConfig(context);
    }

    @Test
    public void userIdIsSavedAndRestoredOnNextStart() throws Exception {
        meta("adpopcorn_app_key", "app1", "adpopcorn_hash_key", "hash1");
        AdPopcornSdk.getInstance(context).setUserId(context, "player9", false);
        assertEquals("player9", AdPopcornSdk.getInstance(context).getConfig().getUsn());

        // Clearing only the instance, not the preferences, makes getInstance start again and read
        // the usn back from the saved value.
        clear(AdPopcornSdk.class, "instance");
        assertEquals("player9", AdPopcornSdk.getInstance(context).getConfig().getUsn());
    }

    @Test
    public void actionLogIsQueuedFlushedAndClearedOnlyOnSuccess() throws Exception {
        meta("adpopcorn_app_key", "app1", "adpopcorn_hash_key", "hash1");
        AdPopcornSdk sdk = AdPopcornSdk.getInstance(context);
        // The first answer is Result false, so the queued actions must stay saved.
        server.reply(ACTION, "{\"Result\":false}");
        sdk.collectAction("a1", "x");
        sdk.collectAction("a2", null);
        assertEquals(2, new JSONArray(queue()).length());

        // open_offerwall triggers sending: two requests follow, in either order. One carries the
        // queued a1 and a2, and the other carries open_offerwall alone.
        sdk.collectAction("open_offerwall", null);
        Wait.until(() -> server.requests(ACTION).size() == 2);
        assertEquals("a1 a2 |open_offerwall |", sentActions(0, 2));

        server.reply(ACTION, "{\"Result\":true}");
        sdk.collectAction("open_offerwall", null);
        Wait.until(() -> server.requests(ACTION).size() == 4);
        // the false answer kept the queue: it is sent again
        assertEquals("a1 a2 |open_offerwall |", sentActions(2, 4));
        // The queue is emptied in the background after the true answer, so the test waits for it
        // rather than checking at once.
        Wait.until(() -> queue().isEmpty());
    }

    private String queue() {
        return PrefsManager.getInstance().getString(context, "adpopcorn_action", "collected_action_list", "");
    }

    /**
     * Collects the action_type names of each recorded POST, each followed by a space, and sorts
     * these lists so arrival order does not matter. For "open_offerwall " and "a1 a2 " it returns
     * "a1 a2 |open_offerwall |".
     */
    private String sentActions(int from, int to) throws Exception {
        List<String> lists = new ArrayList<>();
        for (AdServer.Request request : server.requests(ACTION).subList(from, to)) {
            assertEquals("POST", request.method);
            JSONArray actions = new JSONObject(request.body).getJSONArray("action");
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < actions.length(); i++) {
                names.append(actions.getJSONObject(i).getString("action_type")).append(' ');
            }
            lists.add(names.toString());
        }
        lists.sort(null);
        return String.join("|", lists) + "|";
    }

    @Test
    public void rewardSummariesReachBothListenersAndFailOnFalseResult() {
        meta("adpopcorn_app_key", "app1", "adpopcorn_hash_key", "hash1");
        AdPopcornSdk sdk = AdPopcornSdk.getInstance(context);
        // One summary reply serves both the offerwall call and the bridge call, because the reply
        // stays set until it is replaced.
        server.reply(SUMMARY, "{\"Result\":true,\"TotalCount\":3,\"TotalReward\":\"150\"}");

        sdk.getOfferwallRewardInfo((result, count, reward) -> got.add(new Object[] {result, count, reward}));
        assertCall(await(1), true, 3, "150");
        // The app is identified by mediakey in the query string, and bridge_pid is appended for a
        // bridge summary.
        assertEquals("mediakey=app1", server.requests(SUMMARY).get(0).query);

        sdk.getBridgeRewardInfo("b1", (result, count, reward, pid) -> got.add(new Object[] {result, count, reward, pid}));
        assertCall(await(2), true, 3, "150", "b1");
        assertEquals("mediakey=app1&bridge_pid=b1", server.requests(SUMMARY).get(1).query);

        server.reply(SUMMARY, "{\"Result\":false,\"TotalCount\":3}");
        sdk.getOfferwallRewardInfo((result, count, reward) -> got.add(new Object[] {result, count, reward}));
        // A false Result reports count 0 and an empty reward, even though the answer carried
        // TotalCount 3.
        assertCall(await(3), false, 0, "");
    }

    @Test
    public void tryParticipateReportsLandingUrlOrServerFailure() throws Exception {
        meta("adpopcorn_app_key", "app1", "adpopcorn_hash_key", "hash1");
        AdPopcornSdk sdk = AdPopcornSdk.getInstance(context);
        server.reply(PARTICIPATE, "{\"Result\":true,\"ResultCode\":1,\"ResultMsg\":\"ok\",\"RedirectURL\":\"https://land.example/c1\"}");
        sdk.tryParticipate("c1", (result, code, message, url) -> got.add(new Object[] {result, code, message, url}));
        // On success the listener gets the fixed text "Success", not the server's "ok", and gets
        // RedirectURL as landingUrl.
        assertCall(await(1), true, 1, "Success", "https://land.example/c1");
        assertEquals("c1", new JSONObject(server.requests(PARTICIPATE).get(0).body).getString("campaign_key"));

        server.reply(PARTICIPATE, "{\"Result\":false,\"ResultCode\":5003,\"ResultMsg\":\"closed\",\"RedirectURL\":null}");
        sdk.tryParticipate("c1", (result, code, message, url) -> got.add(new Object[] {result, code, message, url}));
        // On failure the server's code and message pass through, and a null RedirectURL becomes
        // the empty string.
        assertCall(await(2), false, 5003, "closed", "");
    }

    private class Rewards implements IAPClientRewardCallbackListener {
        @Override
        public void onDidGiveRewardItemResult(boolean result, String rewardKey, int amount, String userId) {
            got.add(new Object[] {result, rewardKey, amount, userId});
        }

        @Override
        public void onGetRewardInfo(boolean result, String message, APClientRewardItem[] items) {
            // Records only the first item's key and quantity, so the array must hold at least one
            // item.
            got.add(new Object[] {result, message, items.length, items[0].getRewardKey(), items[0].getQuantity()});
        }
    }

    @Test
    public void clientRewardsArePendingThenGivenFetchingTheAdIdFirst() throws Exception {
        meta("adpopcorn_app_key", "app1", "adpopcorn_hash_key", "hash1", "adpopcorn_reward_server_type", "client");
        AdPopcornSdk sdk = AdPopcornSdk.getInstance(context);
        // Cleared again after getInstance so that the ad id is not yet known when the pending
        // request starts.
        clear(AdInfoProvider.class, "instance");
        sdk.setClientRewardListener(new Rewards());
        String adId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        server.reply(PENDING, "{\"Result\":true,\"ResultMsg\":\"ok\",\"PendingRewardID\":\"p1\",\"ParticipationID\":\"t1\","
                + "\"ClientCode\":\"cc\",\"RewardItems\":[{\"CampaignKey\":\"c1\",\"RewardKey\":\"rk1\",\"Quantity\":100}]}");
        server.reply(COMPLETE, "{\"Result\":true,\"RewardKey\":\"rk1\",\"Quantity\":100}");

        assertFalse(sdk.getConfig().isAdIdReady());
        // The pending request fetches the ad id first and sends it as adid. The listener then sees
        // the Result, the ResultMsg, one item, key rk1 and quantity 100.
        sdk.requestPendingReward(false);
        assertCall(await(1), true, "ok", 1, "rk1", 100);
        JSONObject pending = new JSONObject(server.requests(PENDING).get(0).body);
        assertEquals(adId, pending.getString("adid"));
        assertEquals("app1", pending.getString("app_key"));

        clear(AdInfoProvider.class, "instance");
        sdk.didGiveRewardItem("rk1");
        // didGiveRewardItem passes the reward key where the user id goes, so "rk1" is expected in
        // last place.
        assertCall(await(2), true, "rk1", 100, "rk1");
        JSONObject complete = new JSONObject(server.requests(COMPLETE).get(0).body);
        // The complete request carries the pending id, participation id and client code from the
        // earlier pending answer, plus the ad id fetched again after AdInfoProvider was cleared.
        assertEquals("p1 t1 cc rk1 " + adId, complete.getString("pending_reward_id") + " " + complete.getString("participation_id")
                + " " + complete.getString("client_code") + " " + complete.getString("reward_key") + " " + complete.getString("adid"));

        assertTrue(sdk.getConfig().isAdIdReady());
        sdk.didGiveRewardItemWithRewardKey("rk1", "unity-ua");
        assertCall(await(3), true, "rk1", 100, "unity-ua");
        // The form taking a user id hands that id back to the listener and sends no
        // participation_id.
        assertFalse(new JSONObject(server.requests(COMPLETE).get(1).body).has("participation_id"));
    }

    @Test
    public void screenConfigurationLocksOrientationAndOpenUrlNeedsActivity() {
        meta("adpopcorn_app_key", "app1", "adpopcorn_hash_key", "hash1");
        AdPopcornSdk sdk = AdPopcornSdk.getInstance(context);
        Activity portrait = Robolectric.buildActivity(Activity.class).setup().get();
        // A portrait activity gets orientation 1, SCREEN_ORIENTATION_PORTRAIT, and false. A
        // landscape activity gets 6, SCREEN_ORIENTATION_SENSOR_LANDSCAPE, and true.
        assertFalse(sdk.setScreenConfiguration(portrait));
        assertEquals(1, portrait.getRequestedOrientation());

        RuntimeEnvironment.setQualifiers("+land");
        Activity landscape = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(sdk.setScreenConfiguration(landscape));
        assertEquals(6, landscape.getRequestedOrientation());

        // openUrl is static and returns false until an activity is set. After that it starts an
        // ACTION_VIEW intent for the URL from that activity.
        assertFalse(AdPopcornSdk.openUrl("https://example.com/a"));
        sdk.setActivity(landscape);
        assertTrue(AdPopcornSdk.openUrl("https://example.com/a"));
        Intent started = shadowOf(landscape).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/a", started.getDataString());
    }
}
