package com.igaworks.adpopcorn.interfaces;

/** Told when a campaign detail page closes. */
public interface IAPCampaignDetailPageEventListener
{
  /**
   * The upper-case method name must be matched exactly by implementations.
   */
  void OnClosed(String campaignKey);
}
