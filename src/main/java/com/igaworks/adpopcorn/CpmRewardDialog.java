/*
 * Both public constructors resolve a page URL and a minimum view time, then hand them to the
 * private one. That constructor builds a full-size WebView with a close button at the top end.
 * onStart posts the completion task to the main looper, and onStop cancels it before reporting the
 * close.
 */
package com.igaworks.adpopcorn;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shows a campaign's page in a dialog. The listener's onCompleted comes once, when the page has
 * been open for the campaign's minimum view time; onClosed comes when the dialog is closed.
 */
public class CpmRewardDialog extends Dialog {

    private final int minViewSec;
    private final DialogListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Never reset, so onCompleted fires at most once per dialog, even when the dialog is started
     * again after the task ran.
     */
    private boolean completed = false;

    private final Runnable completeTask = new Runnable() {
        @Override
        public void run() {
            if (!completed) {
                completed = true;
                listener.onCompleted();
            }
        }
    };

    /** A server campaign: its redirect URL is the page. */
    public CpmRewardDialog(Context context, int theme, Campaign campaign, SdkCore sdkCore, DialogListener listener) {
        this(context, theme, campaign.getRedirectUrl(), campaign.getMinViewSec(), listener);
    }

    /** A page's campaign: the join redirect URL when the join gave one, else its landing URL. */
    public CpmRewardDialog(Context context, int theme, ResponseData campaign, SdkCore sdkCore, DialogListener listener) {
        // A null or empty redirect URL falls back to the landing URL; for example, redirect ""
        // with landing "L" loads "L".
        this(context, theme, campaign.getRedirectUrl() != null && !campaign.getRedirectUrl().isEmpty() ? campaign.getRedirectUrl() : campaign.getLandingUrl(), campaign.getMinViewSec(), listener);
    }

    private CpmRewardDialog(Context context, int theme, String pageUrl, int minViewSec, DialogListener listener) {
        super(context, theme);
        this.minViewSec = minViewSec;
        this.listener = listener;

        FrameLayout layout = new FrameLayout(context);

        PopcornWebView webView = new PopcornWebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        layout.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        TextView closeButton = new TextView(context);
        closeButton.setText("\u2715");
        closeButton.setTextSize(20);
        closeButton.setTextColor(Color.DKGRAY);
        closeButton.setPadding(32, 24, 32, 24);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Added after the WebView so it draws on top of the page.
        layout.addView(closeButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        setContentView(layout);
        webView.loadUrl(pageUrl);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A negative time becomes 0 and the task runs at once; 15 gives 15000 ms. The long
        // multiply keeps large values from overflowing.
        handler.postDelayed(completeTask, Math.max(minViewSec, 0) * 1000L);
    }

    @Override
    protected void onStop() {
        // Removed first, so a dialog closed before the time is up never reports completion;
        // removing a task that has already run does nothing.
        handler.removeCallbacks(completeTask);
        listener.onClosed();
        super.onStop();
    }
}
