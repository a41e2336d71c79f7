package com.igaworks.adpopcorn;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

/**
 * The WebView the offerwall and native pages run in. Its JavaScript bridge is given only to the
 * SDK's own https pages: any other page that it loads, or goes back to, gets none.
 */
public class PopcornWebView extends WebView {
    private Object bridge;
    private String bridgeName;

    public PopcornWebView(Context context) {
        super(context);
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        // The bridge and its name are kept so bridgeFor can add or remove them again as each page
        // loads.
        this.bridge = object;
        this.bridgeName = name;
        super.addJavascriptInterface(object, name);
    }

    @Override
    public void loadUrl(String url) {
        bridgeFor(url);
        super.loadUrl(url);
    }

    @Override
    public void goBack() {
        WebBackForwardList history = copyBackForwardList();
        if (history.getCurrentIndex() > 0) {
            // A back step does not pass through loadUrl, so the bridge is set here for the page
            // being returned to. At index 0 there is no earlier page and the bridge stays as it
            // is.
            bridgeFor(history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl());
        }
        super.goBack();
    }

    private void bridgeFor(String url) {
        if (this.bridge == null) {
            return;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        // The dot in ".adpopcorn.com" keeps out hosts such as "xadpopcorn.com". An http URL, or a
        // URL with no host, loses the bridge.
        if ("https".equals(uri.getScheme()) && host != null && (host.equals("adpopcorn.com") || host.endsWith(".adpopcorn.com"))) {
            super.addJavascriptInterface(this.bridge, this.bridgeName);
        } else {
            super.removeJavascriptInterface(this.bridgeName);
        }
    }
}
