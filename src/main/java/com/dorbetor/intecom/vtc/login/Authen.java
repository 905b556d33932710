package com.dorbetor.intecom.vtc.login;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dorbetor.intecom.vtc.login.fragment.LoginFragment;
import com.dorbetor.intecom.vtc.login.fragment.RegisterFragment;
import com.dorbetor.intecom.vtc.vtclogin.R;

/**
 * Sign-in screen started by SDKManager.SignIn. It hosts LoginFragment and RegisterFragment, one at
 * a time, switched by the two buttons on top; the fragments finish it with RESULT_OK once the user
 * is signed in.
 */
public class Authen extends Activity implements View.OnClickListener {
    private Button btnTabLogin, btnTabRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_ui_authen);
        btnTabLogin = (Button) findViewById(R.id.btn_Tab_Login);
        btnTabLogin.setOnClickListener(this);
        btnTabRegister = (Button) findViewById(R.id.btn_Tab_Register);
        btnTabRegister.setOnClickListener(this);

        // After a restart the fragment manager has put back the fragment that was shown.
        Fragment current = getFragmentManager().findFragmentById(R.id.lout_Authen_Container);
        // Fresh start: the login form is shown first.
        if (current == null) {
            showLogin();
        } else {
            // Only the tabs are set; the restored fragment stays, so what was typed in it
            // survives.
            markTab(current instanceof RegisterFragment);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_Tab_Login) {
            showLogin();
        } else if (id == R.id.btn_Tab_Register) {
            showRegister();
        }
    }

    public void showLogin() {
        // A new fragment replaces the current one, so text typed in the other form is lost.
        showFragment(LoginFragment.newInstance());
        markTab(false);
    }

    public void showRegister() {
        showFragment(RegisterFragment.newInstance());
        markTab(true);
    }

    private void showFragment(Fragment fragment) {
        // No back stack entry, so Back closes Authen instead of switching tabs; commit takes
        // effect on a later main-thread pass.
        getFragmentManager().beginTransaction()
                .replace(R.id.lout_Authen_Container, fragment)
                .commit();
    }

    // The button of the form on screen is disabled.
    private void markTab(boolean register) {
        // The tab of the form already shown is disabled, so tapping it cannot rebuild that form.
        btnTabLogin.setEnabled(register);
        btnTabRegister.setEnabled(!register);
    }
}
