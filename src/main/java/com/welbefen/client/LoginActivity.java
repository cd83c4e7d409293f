/*
 * Checks that the trimmed name and the password are not empty, then disables the button and hands
 * both to the kit's login. On success it starts the main screen with this screen's extras and
 * finishes; on an SMS check or a failure it enables the button again. The register and
 * forgotten-password links open the same phone screen with different flag sets.
 */
package com.welbefen.client;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garvanix.office.R;
import com.welbefen.client.regist.util.IntentUtil;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;

/**
 * Sign-in to the kit server with user name and password; it opens the main screen.
 */
public class LoginActivity extends RootActivity {
    private EditText loginName;
    private EditText password;
    private Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loginName = (EditText) findViewById(R.id.login_name);
        password = (EditText) findViewById(R.id.login_password);
        loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.login_regist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.startPhoneActivity(LoginActivity.this, true, false, true, false);
            }
        });
        findViewById(R.id.login_forget_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.startPhoneActivity(LoginActivity.this, false, false, false, true);
            }
        });
    }

    private void login() {
        String name = loginName.getText().toString().trim();
        // The password is taken as typed, without trimming, unlike the name.
        String pwd = password.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, R.string.login_name_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, R.string.login_password_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled so that no second request starts while one is pending; every callback except
        // onSuccess enables it again.
        loginButton.setEnabled(false);
        MXKit.getInstance().loginMXKit(this, name, pwd, new MXKit.MXKitLoginListener() {
            @Override
            public void onSuccess() {
                // What the app was opened for (a page, an appointment) goes on to the main screen.
                startActivity(new Intent(LoginActivity.this, ClientTabActivity.class).putExtras(getIntent()));
                // Finished so that back from the main screen does not return to the sign-in form.
                finish();
            }

            @Override
            public void onSMSVerify() {
                // Only the button is restored here; the form's fields keep what was typed.
                loginButton.setEnabled(true);
            }

            @Override
            public void onFail(MXError error) {
                loginButton.setEnabled(true);
                Toast.makeText(LoginActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
