/*
 * Builds a dialog in code, with no layout resource: a reward amount with its currency, above an OK
 * button that dismisses it. A touch outside the dialog also closes it.
 */
package com.igaworks.adpopcorn;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/** Shown when the offerwall opens: the total reward the user can earn, in the saved currency. */
public class SplashRewardDialog extends Dialog {

    /**
     * theme is passed to Dialog as a style resource id; 0 picks the context's default dialog
     * theme.
     */
    public SplashRewardDialog(Context context, long rewardQuantity, String currency, int theme) {
        super(context, theme);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(48, 48, 48, 24);

        TextView rewardText = new TextView(context);
        rewardText.setTextSize(22);
        // Locale.US fixes the grouping comma, so 12500 with "P" shows as "12,500 P" whatever the
        // device language is.
        rewardText.setText(String.format(Locale.US, "%,d %s", rewardQuantity, currency));
        layout.addView(rewardText);

        Button okButton = new Button(context);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        layout.addView(okButton);

        setContentView(layout);
        setCanceledOnTouchOutside(true);
    }
}
