package com.igaworks.adpopcorn.interfaces;

/** The game's answer to getBridgeRewardInfo. */
public interface IAPBridgeRewardInfoCallbackListener
{
  /**
   * bridgePid is the id passed to getBridgeRewardInfo. totalReward arrives as text, such as "150".
   */
  void bridgeTotalRewardInfo(boolean result, int totalCount, String totalReward, String bridgePid);
}
