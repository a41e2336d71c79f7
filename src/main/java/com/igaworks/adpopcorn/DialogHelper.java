package com.igaworks.adpopcorn;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/** The dialog theme of the SDK and its loading dialog. */
public class DialogHelper {

    /**
     * The same theme for every context.
     */
    public static int getDialogTheme(Context context) {
        return android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar;
    }

    /** A spinner on a transparent dialog, shown while a page or an answer loads. */
    public static class LoadingDialog extends Dialog {

        public LoadingDialog(Context context, int theme) {
            super(context, theme);
            setContentView(new ProgressBar(context));
            if (getWindow() != null) {
                // Transparent, so only the spinner shows.
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }
}
