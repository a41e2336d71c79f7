package com.igaworks.adpopcorn.renewal;

import android.app.Activity;
import android.os.Bundle;

import com.igaworks.adpopcorn.AdPopcornSdk;
import com.igaworks.adpopcorn.renewal.layout.web.ApRewardWebOfferWallLayout;

/**
 * The offerwall screen. Extras: "offerwallWebPageType" (0 list, 2 a URL, 3 bridge, 5 campaign
 * detail) and "offerwallOpenURL" (the URL, bridge id or campaign key).
 */
public class ApRewardWebOfferWallActivity extends Activity {

    private ApRewardWebOfferWallLayout offerwallLayout;
    private int pageType;
    private String pageValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing type extra gives 0, the list page. A missing URL extra gives null.
        this.pageType = getIntent().getIntExtra("offerwallWebPageType", 0);
        this.pageValue = getIntent().getStringExtra("offerwallOpenURL");

        this.offerwallLayout = new ApRewardWebOfferWallLayout(this);
        this.offerwallLayout.setOfferwallActivity(this, this);
        // setScreenConfiguration locks this activity's orientation and returns true in landscape.
        // The layout takes this value before initOfferwallLayout builds it.
        this.offerwallLayout.setApOfferWallOrientation(AdPopcornSdk.getInstance(this).setScreenConfiguration(this));
        this.offerwallLayout.initOfferwallLayout(this.pageType, this.pageValue);
        setContentView(this.offerwallLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.offerwallLayout.onResume();
    }

    /** Back goes back in the page first; the screen closes when the page cannot go back. */
    @Override
    public void onBackPressed() {
        if (this.offerwallLayout.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Only a campaign detail page (type 5) reports its close, with the campaign key it was
        // opened for. This runs on every destroy of such a screen.
        if (this.pageType == 5) {
            AdPopcornSdk.getInstance(this).notifyCampaignDetailClosed(this.pageValue);
        }
        super.onDestroy();
    }
}
