/*
 * Completes the Unity reward after the ad id lookup, passing on the task's reward key along with
 * the id; if AdInfo is null, no request is sent.
 */
package com.igaworks.adpopcorn;

/**
 * Relays the ad id with the task's user_agent value.
 */
class CompleteRewardForUnityCallback
  implements AdIdClient.AdInfoCallback
{
  final CompleteRewardForUnityTask task;

  CompleteRewardForUnityCallback(CompleteRewardForUnityTask task)
  {
    this.task = task;
  }

  @Override
  public void onResult(AdIdClient.AdInfo adInfo) {
    if (adInfo != null)
      this.task.sdk.sendCompleteClientRewardRequestForUnity(this.task.rewardKey, this.task.userAgent, adInfo.getId());
  }
}
