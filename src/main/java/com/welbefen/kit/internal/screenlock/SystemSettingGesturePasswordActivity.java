/*
 * Takes the password typed on this screen and stores it through PasswordEntryHelper under the
 * current user's login name, then closes. That stored value is what later password prompts compare
 * against.
 */
package com.welbefen.kit.internal.screenlock;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;

/**
 * Where the signed-in user sets the password that guards the apps asking for it.
 */
public class SystemSettingGesturePasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_screenlock_password_setting);
        final EditText password = (EditText) findViewById(R.id.mx_screenlock_password);
        findViewById(R.id.mx_screenlock_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no signed-in user there is no login name to key the password by, so nothing
                // is saved and the screen stays open.
                UserAccount user = MXCacheManager.getInstance().getCurrentUser();
                String value = password.getText().toString();
                // An empty entry is ignored silently rather than stored, because getPwdEntryType
                // treats any stored value as a set password.
                if (user == null || TextUtils.isEmpty(value)) {
                    return;
                }
                // Overwrites any earlier password for this login name.
                PasswordEntryHelper.getInstance().savePassword(SystemSettingGesturePasswordActivity.this, user.getLogin_name(), value);
                WBSysUtils.toast(SystemSettingGesturePasswordActivity.this, R.string.mx_tip_handle_success, Toast.LENGTH_SHORT);
                finish();
            }
        });
    }
}
