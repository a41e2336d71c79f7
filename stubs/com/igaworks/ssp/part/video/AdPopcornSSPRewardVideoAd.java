// Stand-in for com.igaworks.ssp.part.video.AdPopcornSSPRewardVideoAd of the video ad library that
// the offerwall drives: loadAd reports loaded; showAd reports opened, play completed and closed. Each report is
// posted on the main looper.
package com.igaworks.ssp.part.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.igaworks.ssp.part.video.listener.IRewardVideoAdEventCallbackListener;

public class AdPopcornSSPRewardVideoAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IRewardVideoAdEventCallbackListener listener;
    private boolean ready;

    public AdPopcornSSPRewardVideoAd(Context context) {
    }

    public void setPlacementAppKey(String appKey) {
    }

    public void setPlacementId(String placementId) {
    }

    public void setRewardVideoAdEventCallbackListener(IRewardVideoAdEventCallbackListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.OnRewardVideoAdLoaded();
            }
        });
    }

    public void showAd() {
        ready = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.OnRewardVideoAdOpened();
                listener.OnRewardVideoPlayCompleted(0, true);
                listener.OnRewardVideoAdClosed();
            }
        });
    }
}
