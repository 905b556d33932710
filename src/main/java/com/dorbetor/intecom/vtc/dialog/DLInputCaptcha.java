/*
 * Shows a small progress dialog and, as soon as it appears, starts a SafetyNet reCAPTCHA check
 * with Util.SITE_KEY. Both listeners are registered with the activity, so Play services drops them
 * when that activity stops. Either outcome dismisses the dialog. Only a non-empty token reaches
 * ValidateToken; an empty token or a failure is just logged, so in those cases the caller gets no
 * callback at all.
 */
package com.dorbetor.intecom.vtc.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.util.Util;
import com.dorbetor.intecom.vtc.vtclogin.R;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Captcha step before a phone registration: while it is shown it runs the SafetyNet reCAPTCHA
 * check and hands the token to ValidateToken, then closes.
 */
public class DLInputCaptcha extends Dialog {

    /**
     * Called on the main thread with the reCAPTCHA token, only when the check succeeds with a
     * non-empty token.
     */
    public interface ValidateToken {
        void onValidate(String token);
    }

    private final Activity activity;
    private final ValidateToken validateToken;

    public DLInputCaptcha(Activity activity, ValidateToken validateToken) {
        super(activity);
        this.activity = activity;
        this.validateToken = validateToken;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.sdk_dialog_message_title);
        TextView tvMessage = new TextView(getContext());
        // Converts 16 dp to pixels; at a density of 2.0 this gives 32 px on every side.
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        tvMessage.setPadding(padding, padding, padding, padding);
        tvMessage.setText(R.string.sdk_dialog_process_txt);
        setContentView(tvMessage);
    }

    @Override
    public void show() {
        // The dialog is put on screen before the check starts; each call to show starts a fresh
        // verification.
        super.show();
        verifyCaptcha();
    }

    private void verifyCaptcha() {
        Common.showLog("validateCaptcha : " + Util.SITE_KEY);
        SafetyNet.getClient(activity).verifyWithRecaptcha(Util.SITE_KEY)
                .addOnSuccessListener(activity, new OnSuccessListener<SafetyNetApi.RecaptchaTokenResponse>() {
                    @Override
                    public void onSuccess(SafetyNetApi.RecaptchaTokenResponse response) {
                        // Dismissed before the token is checked, so the dialog closes even when
                        // the token turns out empty.
                        dismiss();
                        String token = response.getTokenResult();
                        if (token != null && !token.isEmpty()) {
                            validateToken.onValidate(token);
                        } else {
                            Common.showLog("Token empty");
                        }
                    }
                })
                .addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        dismiss();
                        if (e instanceof ApiException) {
                            // An ApiException carries a status code, turned into a readable name
                            // for the log.
                            int statusCode = ((ApiException) e).getStatusCode();
                            Common.showLog("Error message: " + CommonStatusCodes.getStatusCodeString(statusCode));
                        } else {
                            Common.showLog("Unknown type of error: " + e.getMessage());
                        }
                    }
                });
    }
}
