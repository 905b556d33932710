// Stand-in for Play services' SafetyNetClient: a reCAPTCHA check that the user always passes, answered with a random token.
package com.google.android.gms.safetynet;

import android.content.Context;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class SafetyNetClient {

    SafetyNetClient(Context context) {
    }

    /**
     * siteKey is ignored and no challenge is ever shown.
     */
    public Task<SafetyNetApi.RecaptchaTokenResponse> verifyWithRecaptcha(String siteKey) {
        String token = UUID.randomUUID().toString().replace("-", "");
        return new Task<>(new SafetyNetApi.RecaptchaTokenResponse(token), null);
    }
}
