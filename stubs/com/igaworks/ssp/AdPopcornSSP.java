// Stand-in for com.igaworks.ssp.AdPopcornSSP of the video ad library that the offerwall drives (not on a
// reachable registry): init always finishes, on the main looper.
package com.igaworks.ssp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AdPopcornSSP {
    private static boolean initialized;

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static void init(Context context, String appKey, final SdkInitListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                listener.onInitializationFinished();
            }
        });
    }
}
