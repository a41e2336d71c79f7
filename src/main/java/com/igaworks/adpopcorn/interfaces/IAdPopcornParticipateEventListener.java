package com.igaworks.adpopcorn.interfaces;

/** The answer to tryParticipate; landingUrl may be null. */
public interface IAdPopcornParticipateEventListener
{
  /**
   * On success the message is "Success". On failure it is the server's ResultMsg, and landingUrl
   * can arrive as "".
   */
  void OnParticipateResult(boolean result, int resultCode, String message, String landingUrl);
}
