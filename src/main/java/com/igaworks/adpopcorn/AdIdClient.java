package com.igaworks.adpopcorn;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Fetches the device's advertising id. The fetch blocks: call it off the main thread.
 */
public class AdIdClient
{
  public interface AdInfoCallback
  {
    /** adInfo is null when no advertising id could be had. */
    void onResult(AdIdClient.AdInfo adInfo);
  }

  /**
   * Holds only a non-null id; fetch returns null instead of an empty AdInfo.
   */
  public static class AdInfo
  {
    private final String id;

    AdInfo(String id) {
      this.id = id;
    }

    public String getId() {
      return this.id;
    }
  }

  /** Returns the advertising id, or null when the service gives none. */
  static AdInfo fetch(Context context) {
    // Any failure, such as Play services missing, ends as null, the same answer as "no id".
    try {
      AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
      // An answer without an id counts as no id.
      if ((info == null) || (info.getId() == null))
        return null;
      return new AdInfo(info.getId());
    } catch (Exception e) {
      DebugLogger.log(context, "ADPOPCORN", "advertising id : " + e.getMessage(), 0);
      return null;
    }
  }
}
