package com.igaworks.adpopcorn.renewal;

/** Switches the app may set before it opens the offerwall. */
public class ApRewardConfig {
    /** Show the splash reward dialog on every opening, not only once a day. */
    public static boolean alwaysShowSplash = false;

    /** Hand a joined campaign's landing to AdPopcornSdk.notifyParticipatedSuccess instead of opening it. */
    public static boolean passParticipatedEvent = false;
}
