/*
 * Finishes a deferred reward completion: when the ad id arrives, sends it with the task's reward
 * key; a null AdInfo sends nothing.
 */
package com.igaworks.adpopcorn;

class CompleteRewardCallback
  implements AdIdClient.AdInfoCallback
{
  final CompleteRewardTask task;

  CompleteRewardCallback(CompleteRewardTask task)
  {
    this.task = task;
  }

  @Override
  public void onResult(AdIdClient.AdInfo adInfo) {
    if (adInfo != null)
      this.task.sdk.sendCompleteClientRewardRequest(this.task.rewardKey, adInfo.getId());
  }
}
