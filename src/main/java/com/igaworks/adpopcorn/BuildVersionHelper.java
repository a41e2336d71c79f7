package com.igaworks.adpopcorn;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

/** View and color helpers of the offerwall and native pages. */
public class BuildVersionHelper {

    /** True when the view is shown and some of it is on the screen. */
    public static boolean isViewVisible(View view) {
        if (view == null || !view.isShown()) {
            return false;
        }
        // False when the view is wholly clipped or off screen.
        return view.getGlobalVisibleRect(new Rect());
    }

    /** The color as hex RRGGBBAA without '#' (it goes into a page URL); alpha in percent. */
    public static String toColorString(int color, int alphaPercent) {
        // Multiplied as int, then divided as float: 50 gives 12750 / 100 = 127.5, rounded to 128,
        // "80". Keep the percent in 0..100 so alpha stays 00..ff.
        int alpha = Math.round(alphaPercent * 255 / 100f);
        // Example: color 0xFF336699 at 50 gives "33669980".
        return String.format("%02x%02x%02x%02x", Color.red(color), Color.green(color), Color.blue(color), alpha);
    }
}
