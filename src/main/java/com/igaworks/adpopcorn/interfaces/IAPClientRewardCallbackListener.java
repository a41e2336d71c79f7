package com.igaworks.adpopcorn.interfaces;

import com.igaworks.adpopcorn.cores.model.APClientRewardItem;

/** Client-side rewards: the pending items, and the answer to didGiveRewardItem. */
public interface IAPClientRewardCallbackListener
{
  /**
   * rewardAmount is the Quantity of the complete-reward answer, or 0 when the answer has none.
   */
  void onDidGiveRewardItemResult(boolean result, String rewardKey, int rewardAmount, String userId);

  void onGetRewardInfo(boolean result, String userId, APClientRewardItem[] rewardItems);
}
