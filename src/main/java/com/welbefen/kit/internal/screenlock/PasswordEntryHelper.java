package com.welbefen.kit.internal.screenlock;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.InputType;
import android.widget.EditText;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.R;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.widget.MXDialog;

/**
 * The password a user sets (SystemSettingGesturePasswordActivity) to guard the apps that ask for
 * it, kept on the device by login name, and the entry of it before such an app opens.
 */
public class PasswordEntryHelper {
    /** No password is set. */
    public static final int PWD_ENTRY_NONE = 0;
    /** A password of digits is set. */
    public static final int PWD_ENTRY_DIGITS = 1;

    private static final String PREFERENCE_NAME = "mx_screenlock";
    private static PasswordEntryHelper instance;

    public static synchronized PasswordEntryHelper getInstance() {
        if (instance == null) {
            instance = new PasswordEntryHelper();
        }
        return instance;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /** PWD_ENTRY_NONE, or the kind of password the user set. */
    public int getPwdEntryType(Context context, String loginName) {
        return preferences(context).getString(loginName, null) == null ? PWD_ENTRY_NONE : PWD_ENTRY_DIGITS;
    }

    public void savePassword(Context context, String loginName, String password) {
        preferences(context).edit().putString(loginName, password).commit();
    }

    /**
     * Asks for the password. The listener hears of success once it is entered right, and of
     * failure when the user cancels (offered in the modes PWD_SCREEN_MODE_FORCE and
     * PWD_SCREEN_MODE_CANCEL_ONLY) or after maxAttempts wrong entries (no limit when below 1).
     */
    public void showAppAuthPasswordEntry(final Activity activity, final String loginName, int mode, final int maxAttempts,
                                         final AppCenterManager.AppAuthRequestListener listener) {
        showEntry(activity, loginName, mode, maxAttempts, 0, listener);
    }

    private void showEntry(final Activity activity, final String loginName, final int mode, final int maxAttempts,
                           final int failures, final AppCenterManager.AppAuthRequestListener listener) {
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        MXDialog.Builder builder = new MXDialog.Builder(activity);
        builder.setTitle(failures == 0 ? R.string.mx_screenlock_enter_password : R.string.mx_screenlock_wrong_password);
        builder.setView(input);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.mx_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String password = preferences(activity).getString(loginName, null);
                if (password != null && password.equals(input.getText().toString())) {
                    listener.onSuccess();
                } else if (maxAttempts > 0 && failures + 1 >= maxAttempts) {
                    listener.onFailure();
                } else {
                    showEntry(activity, loginName, mode, maxAttempts, failures + 1, listener);
                }
            }
        });
        if (mode == MXConstants.MXScreenlock.PWD_SCREEN_MODE_FORCE || mode == MXConstants.MXScreenlock.PWD_SCREEN_MODE_CANCEL_ONLY) {
            builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    listener.onFailure();
                }
            });
        }
        builder.show();
    }
}
