// Stand-in for Play services' Auth: Google sign-in is never started here, so reading its result gives nothing.
package com.google.android.gms.auth.api;

import android.content.Intent;

public final class Auth {
    public static final SignInApi GoogleSignInApi = new SignInApi();

    private Auth() {
    }

    public static final class SignInApi {
        /**
         * Returns Object, not a sign-in result type as in Play services.
         */
        public Object getSignInResultFromIntent(Intent data) {
            return null;
        }
    }
}
