package com.igaworks.adpopcorn;

/**
 * Background task for the Unity path. rewardItem carries the user_agent string that
 * didGiveRewardItemWithRewardKey received.
 */
class CompleteRewardForUnityTask
  implements Runnable
{
  final AdPopcornSdk sdk;
  final String rewardKey;
  final String rewardItem;

  CompleteRewardForUnityTask(AdPopcornSdk sdk, String rewardKey, String rewardItem)
  {
    this.sdk = sdk;
    this.rewardKey = rewardKey;
    this.rewardItem = rewardItem;
  }

  @Override
  public void run() {
    AdInfoProvider.getInstance(this.sdk.context).requestAdInfo(this.sdk.context, new CompleteRewardForUnityCallback(this));
  }
}
