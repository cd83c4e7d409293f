package com.garvanix.office.util;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.welbefen.client.AppApplication;
import com.welbefen.kit.api.MXAPI;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Small helpers of the office screens: colors, sizes, texts of the office server, input checks,
 * the keyboard, double taps and images.
 */
public class MyUtil {

    /** Two taps closer than this (ms) count as one. */
    private static final long CLICK_INTERVAL = 500;
    /** When the last accepted tap happened (SystemClock.elapsedRealtime). */
    private static long lastClickTime;
    /** The application the last accepted tap happened in; a new one starts afresh. */
    private static Object lastClickApp;

    /** A color resource as a color value, for views (setTextColor, tab colors, card colors). */
    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /** A color resource as a color value, for drawing (the list dividers' paint). */
    public static int getColorValue(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /** dp to pixels on this screen, rounded. */
    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * The office server's time text (e.g. "2024-03-01 08:30:00") as the date shown in the lists:
     * its first 10 characters, "2024-03-01". Shorter texts stay as they are, a missing one is "".
     */
    public static String formatTime(String time) {
        if (TextUtils.isEmpty(time) || "null".equals(time)) {
            return "";
        }
        if (time.length() >= 10) {
            return time.substring(0, 10);
        }
        return time;
    }

    /** A value for display: null (or the server's "null") becomes "", anything else its text. */
    public static String handleString(Object value) {
        if (value == null) {
            return "";
        }
        String text = String.valueOf(value);
        return "null".equals(text) ? "" : text;
    }

    /**
     * MD5 of the text's UTF-8 bytes as 32 lower-case hex digits, e.g. the sign-in's secretKey
     * MD5(loginName + Config.LOGIN_MIYAO). null counts as "".
     */
    public static String getMD5(String text) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest((text == null ? "" : text).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16));
                hex.append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Checks a form field: true when it holds text (not only blanks) whose length lies within
     * minLength..maxLength (0 = no bound). Otherwise it toasts (message when the field is empty),
     * puts the focus on the field and returns false.
     */
    public static boolean isNotEmpty(Context context, TextView field, String message,
                                     int minLength, int maxLength) {
        String text = field.getText() == null ? "" : field.getText().toString();
        String hint = null;
        if (text.trim().length() == 0) {
            hint = message;
        } else if (minLength > 0 && text.length() < minLength) {
            hint = "至少输入" + minLength + "个字";
        } else if (maxLength > 0 && text.length() > maxLength) {
            hint = "最多输入" + maxLength + "个字";
        }
        if (hint == null) {
            return true;
        }
        if (context != null && !TextUtils.isEmpty(hint)) {
            Toast.makeText(context, hint, Toast.LENGTH_SHORT).show();
        }
        field.requestFocus();
        return false;
    }

    /** Hides the soft keyboard that the view's window shows (e.g. before a date picker opens). */
    public static void hideInputMethod(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * True for a tap that comes within CLICK_INTERVAL of the last accepted one, which the caller
     * then ignores. An ignored tap does not move the interval on.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        Object app = AppApplication.getInstance();
        if (app == lastClickApp && now >= lastClickTime && now - lastClickTime < CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        lastClickApp = app;
        return false;
    }

    /** True when a user is signed in to the kit and the office server accepted the sign-in. */
    public static boolean isLogin(Context context) {
        if (context == null || !AppApplication.IS_LOGIN) {
            return false;
        }
        return MXAPI.getInstance(context).currentUser() != null;
    }

    /** Loads the image at url into the view with Glide; nothing happens for a closed screen. */
    public static void loadGlide(Context context, String url, ImageView view) {
        if (context == null || view == null) {
            return;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        Glide.with(context).load(url).into(view);
    }
}
