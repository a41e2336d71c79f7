// Stand-in for the Unity engine's player class (the host program, not rebuilt here): it holds the
// activity the engine runs in and keeps each message sent to the engine, so a run can read them.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Each message the engine received: {game object, method, message}. */
    public static final List<String[]> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.d("UnityPlayer", gameObject + "." + method + "(" + message + ")");
        // Kept in a list here instead of reaching the engine.
        messages.add(new String[] {gameObject, method, message});
    }
}
