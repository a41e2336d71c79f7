package com.igaworks.adpopcorn.interfaces;

/** Offerwall events for a ONE store build. */
public interface IOnestoreEventListener
{
  void OnClosedOfferWallPage();

  void OnParticipatedSuccess(String trackingId, String campaignKey, String mediaUserId);
}
