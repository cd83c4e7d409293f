/*
 * Launches each screen of the registration and password-reset flow by building an explicit Intent
 * for the target activity, storing the caller's flags and values as extras under fixed string
 * keys, and starting it from the given context. The phone, SMS-code and password screens receive
 * the same four flags, so the mode set on the first screen can be passed along to later ones.
 */
package com.welbefen.client.regist.util;

import android.content.Context;
import android.content.Intent;

import com.welbefen.client.regist.AttrsParams;
import com.welbefen.client.regist.AttrsSettingActivity;
import com.welbefen.client.regist.PasswordActivity;
import com.welbefen.client.regist.PhoneActivity;
import com.welbefen.client.regist.SMSCodeActivity;

import java.io.Serializable;
import java.util.List;

public class IntentUtil {

    /**
     * Here isRegist comes before isResetPassword, while the SMS-code and password launchers take
     * them in the opposite order, so callers must match each signature.
     */
    public static void startPhoneActivity(Context context, boolean isPhone, boolean isEmail, boolean isRegist,
            boolean isResetPassword) {
        Intent intent = new Intent(context, PhoneActivity.class);
        intent.putExtra("reset_password", isResetPassword);
        intent.putExtra("phone_regist", isPhone);
        intent.putExtra("email_regist", isEmail);
        intent.putExtra("regist", isRegist);
        // An empty phone number is sent, so the phone screen starts without a preset number.
        intent.putExtra("phone_number", "");
        context.startActivity(intent);
    }

    public static void startSMSCodeActivity(Context context, String phoneNumber, boolean isPhone, boolean isEmail,
            boolean isResetPassword, boolean isRegist, String code) {
        Intent intent = new Intent(context, SMSCodeActivity.class);
        intent.putExtra("phone_number", phoneNumber);
        intent.putExtra("phone_regist", isPhone);
        intent.putExtra("email_regist", isEmail);
        intent.putExtra("reset_password", isResetPassword);
        intent.putExtra("regist", isRegist);
        // The key string must stay exactly as the SMS-code screen reads it, or the code arrives as
        // null.
        intent.putExtra("num_mssage", code);
        context.startActivity(intent);
    }

    public static void startPasswordActivity(Context context, String phoneNumber, boolean isPhone, boolean isEmail,
            boolean isResetPassword, boolean isRegist, List<AttrsParams> params) {

        Intent intent = new Intent(context, PasswordActivity.class);
        intent.putExtra("phone_number", phoneNumber);
        intent.putExtra("phone_regist", isPhone);
        intent.putExtra("email_regist", isEmail);
        intent.putExtra("reset_password", isResetPassword);
        intent.putExtra("regist", isRegist);
        // Intent has no List overload, so the cast picks the Serializable one; it throws
        // ClassCastException unless the list class implements Serializable.
        intent.putExtra("regist_attrs_params", (Serializable) params);
        context.startActivity(intent);

    }

    public static void startAttrsSettingActivity(Context context, String phoneNumber, String password,
            String comfirmPassword, List<AttrsParams> params) {
        Intent intent = new Intent(context, AttrsSettingActivity.class);
        intent.putExtra("phone_number", phoneNumber);
        intent.putExtra("regist_password", password);
        intent.putExtra("confirm_password", comfirmPassword);
        intent.putExtra("regist_attrs_params", (Serializable) params);
        context.startActivity(intent);
    }
}
