package com.igaworks.adpopcorn;

/**
 * Background task for the Unity path, with the user_agent string that
 * didGiveRewardItemWithRewardKey received.
 */
class CompleteRewardForUnityTask
  implements Runnable
{
  final AdPopcornSdk sdk;
  final String rewardKey;
  final String userAgent;

  CompleteRewardForUnityTask(AdPopcornSdk sdk, String rewardKey, String userAgent)
  {
    this.sdk = sdk;
    this.rewardKey = rewardKey;
    this.userAgent = userAgent;
  }

  @Override
  public void run() {
    AdInfoProvider.getInstance(this.sdk.context).requestAdInfo(this.sdk.context, new CompleteRewardForUnityCallback(this));
  }
}
