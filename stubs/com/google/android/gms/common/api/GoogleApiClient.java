// Stand-in for Google Play services' API client (sign-in is not on a reachable registry): it only
// carries the options it was built with.
package com.google.android.gms.common.api;

import android.content.Context;

public abstract class GoogleApiClient {
    /** The options given with addApi, read by the sign-in stand-in. */
    public Object options;

    public static class Builder {
        private Object options;

        public Builder(Context context) {
        }

        public <O> Builder addApi(Api<O> api, O options) {
            // Keeps only the last options, unlike Play services.
            this.options = options;
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient() {
            };
            client.options = options;
            return client;
        }
    }
}
