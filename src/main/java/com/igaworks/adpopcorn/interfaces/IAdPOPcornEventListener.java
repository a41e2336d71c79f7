package com.igaworks.adpopcorn.interfaces;

/** Offerwall events for the game. */
public interface IAdPOPcornEventListener
{
  /**
   * The names start upper-case. Implementations must match them exactly.
   */
  void OnAgreePrivacy();

  void OnDisagreePrivacy();

  void OnClosedOfferWallPage();

  void OnCompletedCampaign();
}
