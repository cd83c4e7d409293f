package com.welbefen.client;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garvanix.office.R;

/**
 * Sign-in: user name and password.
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
    }

    private void login() {
        String name = loginName.getText().toString().trim();
        String pwd = password.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, R.string.login_name_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, R.string.login_password_empty, Toast.LENGTH_SHORT).show();
        }
    }
}
