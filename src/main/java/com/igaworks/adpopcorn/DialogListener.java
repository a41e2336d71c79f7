package com.igaworks.adpopcorn;

/** Callbacks of CpmRewardDialog; override the one you need. */
public class DialogListener {

    /** The reward condition of the dialog is met (its minimum view time has passed). */
    public void onCompleted() {
    }

    /** The dialog is closed. */
    public void onClosed() {
    }
}
