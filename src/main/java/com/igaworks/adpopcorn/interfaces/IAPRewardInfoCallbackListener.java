package com.igaworks.adpopcorn.interfaces;

/** The game's answer to getOfferwallRewardInfo. */
public interface IAPRewardInfoCallbackListener
{
  /**
   * When result is false, totalCount is 0 and totalReward is "".
   */
  void OnEarnableTotalRewardInfo(boolean result, int totalCount, String totalReward);
}
