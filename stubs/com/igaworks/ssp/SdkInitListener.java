// Stand-in for com.igaworks.ssp.SdkInitListener of the AdPopcorn SSP video ad library.
package com.igaworks.ssp;

public interface SdkInitListener {
    void onInitializationFinished();
}
