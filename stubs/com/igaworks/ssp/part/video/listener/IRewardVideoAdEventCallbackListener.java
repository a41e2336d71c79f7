// Stand-in for the reward video listener of the video ad library that the offerwall drives.
package com.igaworks.ssp.part.video.listener;

import com.igaworks.ssp.SSPErrorCode;

public interface IRewardVideoAdEventCallbackListener {
    void OnRewardVideoAdLoaded();

    void OnRewardVideoAdLoadFailed(SSPErrorCode errorCode);

    void OnRewardVideoAdOpened();

    void OnRewardVideoAdOpenFalied();

    void OnRewardVideoAdClosed();

    void OnRewardVideoPlayCompleted(int adNetworkNo, boolean completed);

    void OnRewardVideoAdClicked();

    void OnRewardPlusCompleted(boolean result, int resultCode, int reward);
}
