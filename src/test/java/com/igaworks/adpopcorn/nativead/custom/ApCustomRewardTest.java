/*
 * Drives the custom reward loader, which fetches an in-feed campaign list from its own endpoint
 * and hands the listener either model objects or an ApCustomRewardError. setUp builds it on the
 * application context with a local AdServer. Its listener stores the list or the error, which
 * tests poll for and reset to null between steps.
 */
package com.igaworks.adpopcorn.nativead.custom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.igaworks.adpopcorn.renewal.ApRewardWebOfferWallActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AdServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class ApCustomRewardTest {
    private static final String LOAD = "/ap/v1/sdk/media/NativeRewardInfeed";

    private AdServer server;
    private ApCustomReward reward;
    private List<AdPopcornRewardCustomNativeAdModel> models;
    private ApCustomRewardError error;

    @Before
    public void setUp() {
        server = AdServer.start();
        reward = new ApCustomReward(RuntimeEnvironment.getApplication());
        reward.setCustomRewardEventListener(new ApCustomRewardEventListener() {
            public void onCustomRewardLoadSuccess(List<AdPopcornRewardCustomNativeAdModel> list) { models = list; }
            public void onCustomRewardLoadFailed(ApCustomRewardError e) { error = e; }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loadAdReportsAtMostTheMaxCampaignCount() {
        // Three campaigns with a max of 2 yield the first two in the answer's order; k2 has no
        // Title and still loads.
        server.reply(LOAD, "{\"Result\":true,\"CampaignList\":[{\"CampaignKey\":\"k1\",\"Title\":\"One\"},{\"CampaignKey\":\"k2\"},{\"CampaignKey\":\"k3\"}]}");
        reward.setMaxCampaignCount(2);
        reward.loadAd();
        Wait.until(() -> models != null);

        assertEquals(2, models.size());
        assertEquals("k1", models.get(0).getNativeCampaignId());
        assertEquals("One", models.get(0).getTitle());
        assertEquals("k2", models.get(1).getNativeCampaignId());
    }

    @Test
    public void emptyListOrEmptyAnswerFails() {
        // An empty list is reported as error 1000 and an empty body as 9999; error is reset so the
        // second wait needs a new callback.
        server.reply(LOAD, "{\"Result\":true,\"CampaignList\":[]}");
        reward.loadAd();
        Wait.until(() -> error != null);
        assertEquals(1000, error.getErrorCode());

        error = null;
        server.reply(LOAD, "");
        reward.loadAd();
        Wait.until(() -> error != null);
        assertEquals(9999, error.getErrorCode());
    }

    @Test
    public void clickOpensTheOfferwallDetailPageForTheCampaignKey() {
        server.reply(LOAD, "{\"Result\":true,\"CampaignList\":[{\"CampaignKey\":\"ck1\",\"Title\":\"One\"}]}");
        reward.loadAd();
        Wait.until(() -> models != null);
        // The click needs a key from the loaded models. It opens the offerwall activity's detail
        // page, type 5, with the key passed as offerwallOpenURL.
        reward.clickCampaign(models.get(0).getNativeCampaignId());

        Application app = RuntimeEnvironment.getApplication();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(ApRewardWebOfferWallActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(5, detail.getIntExtra("offerwallWebPageType", 0));
        assertEquals("ck1", detail.getStringExtra("offerwallOpenURL"));
    }
}
