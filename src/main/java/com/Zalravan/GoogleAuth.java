/*
 * Runs a Google sign-in from a Unity game and reports the outcome back to a Unity object. A static
 * entry point stores the client ID and starts this activity on top of Unity's current activity.
 * onCreate builds options asking for an ID token and email, then opens the sign-in screen at once.
 * onActivityResult turns the result into one RecieveToken message, either the ID token or a fixed
 * failure string, and then closes the activity.
 */
package com.Zalravan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.unity3d.player.UnityPlayer;

public class GoogleAuth extends Activity
{
    /**
     * Matches the result in onActivityResult to the request made in onCreate; results with any
     * other request code are passed up and leave the activity open.
     */
    private static int RC_SIGN_IN = 9001;
    /**
     * Static so the entry point can hand the value to the new activity instance; volatile so the
     * write is visible to onCreate even if it runs on another thread.
     */
    private static volatile String ClientID;

    /**
     * Set only on success, and read only to get the ID token sent to Unity.
     */
    private GoogleSignInAccount account;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.d("com.Zalravan.GoogleAuth", "onCreate");

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(ClientID)
                .requestEmail()
                .build();

        GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        // The activity shows nothing itself; it exists only to host this request and receive its
        // result.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Static so it can be called without an instance; it relies on UnityPlayer.currentActivity
     * being set, because it launches the activity from there.
     */
    public static void GoogleAuth_Initailize(String clientID)
    {
        Log.d("com.Zalravan.GoogleAuth", "GoogleAuth_Initailize");

        // onCreate reads ClientID when it builds the sign-in options, so it is set before the
        // activity starts: this value is what that request uses as the ID token audience.
        ClientID = clientID;
        // The intent carries no extras, so the client ID reaches onCreate only through the static
        // field.
        Intent intent = new Intent(UnityPlayer.currentActivity , GoogleAuth.class);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d("com.Zalravan.GoogleAuth", "onActivityResult");

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN)
        {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess())
            {
                Log.d("com.Zalravan.GoogleAuth", "onActivityResult is success.");

                account = result.getSignInAccount();

                Log.d("com.Zalravan.GoogleAuth", "token received");

                // Success and failure both use RecieveToken, so the receiver must tell a token
                // apart from the Failed_ strings by their content.
                UnityPlayer.UnitySendMessage("GameServies_Manager", "RecieveToken", account.getIdToken());
            }
            else
            {
                Log.d("com.Zalravan.GoogleAuth", "onActivityResult is failed.");

                Status status = result.getStatus();

                // Only four status codes get their own strings; every other code falls to the
                // default branch and reports Failed_Unkown.
                switch (status.getStatusCode())
                {
                    case CommonStatusCodes.SIGN_IN_REQUIRED:
                        Log.d("com.Zalravan.GoogleAuth", "fail code : CommonStatusCodes.SIGN_IN_REQUIRED");
                        UnityPlayer.UnitySendMessage("GameServies_Manager", "RecieveToken", "Failed_SIGN_IN_REQUIRED");
                        break;

                    case CommonStatusCodes.INVALID_ACCOUNT:
                        Log.d("com.Zalravan.GoogleAuth", "fail code : CommonStatusCodes.INVALID_ACCOUNT");
                        UnityPlayer.UnitySendMessage("GameServies_Manager", "RecieveToken", "Failed_INVALID_ACCOUNT");
                        break;

                    case CommonStatusCodes.NETWORK_ERROR:
                        Log.d("com.Zalravan.GoogleAuth", "fail code : CommonStatusCodes.NETWORK_ERROR");
                        UnityPlayer.UnitySendMessage("GameServies_Manager", "RecieveToken", "Failed_NETWORK_ERROR");
                        break;

                    case CommonStatusCodes.INTERNAL_ERROR:
                        Log.d("com.Zalravan.GoogleAuth", "fail code : CommonStatusCodes.INTERNAL_ERROR");
                        UnityPlayer.UnitySendMessage("GameServies_Manager", "RecieveToken", "Failed_INTERNAL_ERROR");
                        break;

                    default:
                        Log.d("com.Zalravan.GoogleAuth", "fail code : Failed_Unkown");
                        UnityPlayer.UnitySendMessage("GameServies_Manager", "RecieveToken", "Failed_Unkown");
                        break;
                }
            }

            // Runs after both the success and failure branches have sent their message, returning
            // control to the Unity activity underneath.
            finish();
        }
    }
}
