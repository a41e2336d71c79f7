/*
 * Builds a bare activity, makes it UnityPlayer.currentActivity, then drives two flows by catching
 * each intent the previous step started and building the next activity from it. Sign-in goes from
 * GoogleAuth_Initailize to the GoogleAuth activity, to its picker request, and then to a faked
 * picker result. The offerwall goes from openOfferwall to ApRewardWebOfferWallActivity, whose
 * loaded URL is then printed.
 */
package com.selteza.boy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.Zalravan.GoogleAuth;
import com.google.android.gms.auth.api.Auth;
import com.igaworks.adpopcorn.AdPopcornSdk;
import com.igaworks.adpopcorn.Adpopcorn;
import com.igaworks.adpopcorn.renewal.ApRewardWebOfferWallActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The engine's part, played under Robolectric: the engine's activity calls into the Java side as
 * the game does, and prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() {
        Activity engine = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before any call into the Java side, because each started intent below is looked for
        // on this activity's shadow.
        UnityPlayer.currentActivity = engine;

        // Sign-in: the engine asks for an ID token; the picker answers with one.
        GoogleAuth.GoogleAuth_Initailize("example-client-id.apps.example");
        // Built from the intent the initialize call started, so the GoogleAuth activity gets that
        // intent's extras.
        GoogleAuth auth = Robolectric.buildActivity(GoogleAuth.class, shadowOf(engine).getNextStartedActivity())
                .setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(auth).getNextStartedActivityForResult();
        System.out.println("picker asked for client id: " + picker.intent.getStringExtra(Auth.EXTRA_CLIENT_ID));
        // receiveResult matches the picker intent to its request code and delivers the result to
        // the activity's onActivityResult.
        shadowOf(auth).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(Auth.EXTRA_ID_TOKEN, "id-token-from-picker"));
        // Each message is three strings, printed as m[0].m[1](m[2]).
        for (String[] m : UnityPlayer.messages) {
            System.out.println("engine received: " + m[0] + "." + m[1] + "(" + m[2] + ")");
        }

        // The offerwall: start the SDK, set the user, open the offerwall screen.
        AdPopcornSdk.getInstance(engine).setUserId(engine, "player-1", false);
        Adpopcorn.openOfferwall(engine);
        Intent open = shadowOf(engine).getNextStartedActivity();
        // The intent carries offerwallWebPageType 0 and a null offerwallOpenURL, as set by
        // Adpopcorn.open.
        Activity offerwall = Robolectric.buildActivity(ApRewardWebOfferWallActivity.class, open).setup().get();
        System.out.println("offerwall loaded: " + shadowOf(findWebView(offerwall.getWindow().getDecorView())).getLastLoadedUrl());
    }

    /**
     * Depth-first search in child order; returns the first WebView found, or null when the tree
     * has none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // The instanceof test sits in the loop condition, so a leaf view skips the loop and falls
        // through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
