/*
 * Runs on its own thread from didGiveRewardItem, fetching the ad id and handing it to
 * CompleteRewardCallback, which sends the completion.
 */
package com.igaworks.adpopcorn;

class CompleteRewardTask
  implements Runnable
{
  final AdPopcornSdk sdk;
  final String rewardKey;

  CompleteRewardTask(AdPopcornSdk sdk, String rewardKey)
  {
    this.sdk = sdk;
    this.rewardKey = rewardKey;
  }

  @Override
  public void run() {
    AdInfoProvider.getInstance(this.sdk.context).requestAdInfo(this.sdk.context, new CompleteRewardCallback(this));
  }
}
