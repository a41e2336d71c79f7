package com.igaworks.adpopcorn.renewal;

/** The look of the offerwall pages, sent to them in the page URL. */
public class ApRewardStyle {
    /** The main color of the pages (ARGB). */
    public static int mainOfferwallColor = 0xFF3F6DF6;

    /** The title of the offerwall list page. */
    public static String offerwallTitle = "";
}
