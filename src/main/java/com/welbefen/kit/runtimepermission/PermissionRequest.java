/*
 * A screen creates PermissionRequest with itself, calls requestPermissions and gets one of three
 * outcomes on its PermissionListener. After a refusal, deniedPermissionToMsg turns the refused
 * list into a message and showDialog shows it, with a button that leads to the app's system
 * settings page. AndPermission shows the system prompt; this class only maps its success and
 * failure callbacks onto the listener.
 */
package com.welbefen.kit.runtimepermission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.welbefen.kit.R;
import com.yanzhenjie.permission.AndPermission;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Asks the user for runtime permissions on behalf of a screen (AndPermission does the asking).
 */
public class PermissionRequest {
    /**
     * One fixed code for every request; the callbacks ignore it, so the outcome goes to the
     * listener passed with that call.
     */
    private static final int REQUEST_CODE = 1001;
    private final Activity activity;

    public PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    public void requestPermissions(String[] permissions, final PermissionListener listener) {
        AndPermission.with(activity)
                .requestCode(REQUEST_CODE)
                .permission(permissions)
                .callback(new com.yanzhenjie.permission.PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantPermissions) {
                        listener.onGranted();
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        // Refusals that AndPermission reports as permanent go to onDenied, since
                        // asking again would not show the prompt; otherwise onShouldShowRationale
                        // gets the list so the screen can explain and ask again.
                        if (AndPermission.hasAlwaysDeniedPermission(activity, deniedPermissions)) {
                            listener.onDenied(deniedPermissions);
                        } else {
                            listener.onShouldShowRationale(deniedPermissions);
                        }
                    }
                })
                .start();
    }

    /** Tells the user what is missing and offers the app's settings, where it can be allowed. */
    public static void showDialog(final Context context, String message) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.mx_permission_title)
                .setMessage(message)
                .setPositiveButton(R.string.mx_permission_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's details page in system settings, where the user can
                        // grant the permission.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.getPackageName(), null));
                        // Needed when context is not an Activity, because starting an activity
                        // from another context requires a new task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** What the refused permissions are for, in words for the user. */
    public static String deniedPermissionToMsg(List<String> deniedPermissions) {
        // A LinkedHashSet merges permissions that share a label and keeps the order they first
        // appear, e.g. WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE and CAMERA give two names, 存储
        // then 相机.
        Set<String> names = new LinkedHashSet<String>();
        for (String permission : deniedPermissions) {
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
                    || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
                names.add("存储");
            } else if (Manifest.permission.READ_PHONE_STATE.equals(permission)
                    || Manifest.permission.CALL_PHONE.equals(permission)) {
                names.add("电话");
            } else if (Manifest.permission.CAMERA.equals(permission)) {
                names.add("相机");
            } else if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
                names.add("麦克风");
            } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)
                    || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
                names.add("位置");
            } else {
                // A permission not listed above appears as its raw permission string.
                names.add(permission);
            }
        }
        // Names are joined with the ideographic comma, so the example above yields
        // 需要存储、相机权限才能继续，请在设置中允许。; an empty list leaves nothing between 需要 and 权限.
        StringBuilder text = new StringBuilder();
        for (String name : names) {
            if (text.length() > 0) {
                text.append("、");
            }
            text.append(name);
        }
        return "需要" + text + "权限才能继续，请在设置中允许。";
    }
}
