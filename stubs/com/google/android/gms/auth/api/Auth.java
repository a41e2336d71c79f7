// Stand-in for Google Play services' sign-in entry point (not on a reachable registry). The account
// picker is not rebuilt: getSignInIntent asks for it with the requested client id, and whoever
// answers startActivityForResult puts an ID token (EXTRA_ID_TOKEN) or a status code
// (EXTRA_STATUS_CODE) in the result intent, which getSignInResultFromIntent reads.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public class Auth {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_CLIENT_ID = "client_id";
    public static final String EXTRA_ID_TOKEN = "id_token";
    public static final String EXTRA_STATUS_CODE = "status_code";

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>();

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            GoogleSignInOptions options = (GoogleSignInOptions) client.options;
            // This intent only carries the action and client id, unlike Play services, whose
            // intent opens its own account picker.
            return new Intent(ACTION_SIGN_IN).putExtra(EXTRA_CLIENT_ID, options.getServerClientId());
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String token = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
            if (token != null) {
                return new GoogleSignInResult(new GoogleSignInAccount(token), new Status(0));
            }
            int code = data == null ? CommonStatusCodes.INTERNAL_ERROR
                    : data.getIntExtra(EXTRA_STATUS_CODE, CommonStatusCodes.INTERNAL_ERROR);
            return new GoogleSignInResult(null, new Status(code));
        }
    };
}
