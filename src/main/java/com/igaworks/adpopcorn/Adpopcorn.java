package com.igaworks.adpopcorn;

import android.content.Context;
import android.content.Intent;

import com.igaworks.adpopcorn.interfaces.IAPCampaignDetailPageEventListener;
import com.igaworks.adpopcorn.renewal.ApRewardWebOfferWallActivity;

/** Opens the offerwall screens. */
public class Adpopcorn {

    /** The offerwall list (entry type 0). */
    public static void openOfferwall(Context context) {
        // A null value opens the list itself.
        open(context, 0, null);
    }

    /** The bridge page of the given bridge id (entry type 3). */
    public static void openBridge(Context context, String pid) {
        open(context, 3, pid);
    }

    /** The detail page of one campaign (entry type 5); the listener hears when it closes. */
    public static void openCampaignDetailPage(Context context, String campaignKey, IAPCampaignDetailPageEventListener listener) {
        // Set before the page opens, so the listener is in place when the page closes.
        AdPopcornSdk.getInstance(context).setCampaignDetailListener(listener);
        open(context, 5, campaignKey);
    }

    private static void open(Context context, int pageType, String value) {
        Intent intent = new Intent(context, ApRewardWebOfferWallActivity.class);
        // The page type and value go to ApRewardWebOfferWallActivity as extras.
        intent.putExtra("offerwallWebPageType", pageType);
        intent.putExtra("offerwallOpenURL", value);
        // Needed because the context may not be an Activity; starting an activity from such a
        // context requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
