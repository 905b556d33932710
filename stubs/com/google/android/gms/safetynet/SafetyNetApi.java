// Stand-in for Play services' SafetyNetApi: only the reCAPTCHA answer type.
package com.google.android.gms.safetynet;

public interface SafetyNetApi {

    class RecaptchaTokenResponse {
        private final String mTokenResult;

        public RecaptchaTokenResponse(String tokenResult) {
            mTokenResult = tokenResult;
        }

        public String getTokenResult() {
            return mTokenResult;
        }
    }
}
