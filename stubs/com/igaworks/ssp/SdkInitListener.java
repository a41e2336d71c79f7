// Stand-in for com.igaworks.ssp.SdkInitListener of the video ad library that the offerwall drives.
package com.igaworks.ssp;

public interface SdkInitListener {
    void onInitializationFinished();
}
