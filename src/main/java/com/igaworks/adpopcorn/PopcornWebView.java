package com.igaworks.adpopcorn;

import android.content.Context;
import android.webkit.WebView;

/** The WebView the offerwall and native pages run in. */
public class PopcornWebView extends WebView {

    public PopcornWebView(Context context) {
        super(context);
    }
}
