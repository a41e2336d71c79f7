package com.igaworks.adpopcorn;

import android.content.Context;

/**
 * Keeps the device's advertising id once fetched. A request before that fetches it on a new
 * thread and answers there; a request after it answers at once.
 */
public class AdInfoProvider
{
  /**
   * Made on first use; the context is not kept.
   */
  private static AdInfoProvider instance;
  /**
   * Volatile because the fetch thread writes it while other threads read it without a lock.
   */
  private volatile AdIdClient.AdInfo adInfo;

  public static synchronized AdInfoProvider getInstance(Context context) {
    if (instance == null)
      instance = new AdInfoProvider();
    return instance;
  }

  /** The kept id, or null while none is known. */
  AdIdClient.AdInfo getKnownAdInfo() {
    return this.adInfo;
  }

  public void requestAdInfo(final Context context, final AdIdClient.AdInfoCallback callback) {
    AdIdClient.AdInfo known = this.adInfo;
    if (known != null) {
      // A known id answers on the caller's thread.
      callback.onResult(known);
      return;
    }
    new Thread(new Runnable() {
      @Override
      public void run() {
        AdIdClient.AdInfo fetched = AdIdClient.fetch(context);
        // A failed fetch leaves it null, so the next request fetches again.
        if (fetched != null)
          AdInfoProvider.this.adInfo = fetched;
        // This callback runs on the fetch thread, not the main thread.
        callback.onResult(fetched);
      }
    }).start();
  }
}
