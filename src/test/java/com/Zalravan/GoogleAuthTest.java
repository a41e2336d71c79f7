/*
 * Robolectric tests that run GoogleAuth the way the engine starts it. GoogleAuth_Initailize
 * launches the GoogleAuth activity from UnityPlayer.currentActivity, and that activity asks a
 * picker for a result carrying the client id. The tests feed back the picker's answer. They then
 * check the message sent to the engine through UnityPlayer.messages, and check that the activity
 * finishes.
 */
package com.Zalravan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GoogleAuthTest {
    private Activity engine;

    @Before
    public void setUp() {
        // Each test gets a fresh engine activity and an empty message list, so message indexes
        // start at 0 in every test.
        engine = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = engine;
        UnityPlayer.messages.clear();
    }

    /** Starts GoogleAuth as the engine does and answers its picker with the given result. */
    private GoogleAuth signIn(String clientId, Intent pickerAnswer) {
        GoogleAuth.GoogleAuth_Initailize(clientId);
        Intent start = shadowOf(engine).getNextStartedActivity();
        GoogleAuth auth = Robolectric.buildActivity(GoogleAuth.class, start).setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(auth).getNextStartedActivityForResult();
        assertEquals(clientId, picker.intent.getStringExtra(Auth.EXTRA_CLIENT_ID));
        // RESULT_OK is delivered even in the failure cases; the outcome is carried only by the
        // extras of pickerAnswer.
        shadowOf(auth).receiveResult(picker.intent, Activity.RESULT_OK, pickerAnswer);
        return auth;
    }

    @Test
    public void tokenReachesEngineAndActivityFinishes() {
        GoogleAuth auth = signIn("client-1", new Intent().putExtra(Auth.EXTRA_ID_TOKEN, "token-abc"));

        assertArrayEquals(new String[] {"GameServies_Manager", "RecieveToken", "token-abc"},
                UnityPlayer.messages.get(0));
        assertTrue(auth.isFinishing());
    }

    /** An engine activity whose started activity runs at once, before the starter goes on. */
    public static class EagerEngine extends Activity {
        GoogleAuth started;

        @Override
        public void startActivity(Intent intent) {
            // Building and setting up GoogleAuth inside startActivity runs its onCreate before
            // GoogleAuth_Initailize returns, so the client id must already be in place when the
            // activity starts.
            started = Robolectric.buildActivity(GoogleAuth.class, intent).setup().get();
        }
    }

    @Test
    public void pickerAsksForTheClientIdEvenWhenTheActivityStartsAtOnce() {
        EagerEngine eager = Robolectric.buildActivity(EagerEngine.class).setup().get();
        UnityPlayer.currentActivity = eager;
        GoogleAuth.GoogleAuth_Initailize("client-3");
        Intent picker = shadowOf(eager.started).getNextStartedActivityForResult().intent;
        assertEquals("client-3", picker.getStringExtra(Auth.EXTRA_CLIENT_ID));
    }

    @Test
    public void eachFailureStatusSendsItsText() {
        // Codes and texts pair by index: status 7 must send "Failed_NETWORK_ERROR" and 13 must
        // send "Failed_Unkown". Messages are not cleared between rounds, so round i reads entry i.
        int[] codes = {4, 5, 7, 8, 13};
        String[] texts = {"Failed_SIGN_IN_REQUIRED", "Failed_INVALID_ACCOUNT", "Failed_NETWORK_ERROR",
                "Failed_INTERNAL_ERROR", "Failed_Unkown"};
        for (int i = 0; i < codes.length; i++) {
            GoogleAuth auth = signIn("client-2", new Intent().putExtra(Auth.EXTRA_STATUS_CODE, codes[i]));
            assertEquals(texts[i], UnityPlayer.messages.get(i)[2]);
            assertTrue(auth.isFinishing());
        }
    }
}
