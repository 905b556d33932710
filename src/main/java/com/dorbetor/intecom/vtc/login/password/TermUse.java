/*
 * Shows the terms layout as a plain activity; the back button, the only click handled, finishes it
 * and returns to the screen that opened it.
 */
package com.dorbetor.intecom.vtc.login.password;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dorbetor.intecom.vtc.vtclogin.R;

/**
 * Terms of use screen opened from RegisterPassword; the back button closes it.
 */
public class TermUse extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_ui_term_use);
        findViewById(R.id.btn_Back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_Back) {
            finish();
        }
    }
}
