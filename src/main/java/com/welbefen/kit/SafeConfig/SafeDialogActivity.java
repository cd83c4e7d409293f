package com.welbefen.kit.SafeConfig;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.welbefen.kit.R;

/**
 * Tells the user that the app may not be used on the current network and closes the app's
 * screens.
 */
public class SafeDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setTitle(R.string.mx_safe_network_title)
                .setMessage(R.string.mx_safe_network_message)
                .setCancelable(false)
                .setPositiveButton(R.string.mx_safe_network_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishAffinity();
                    }
                })
                .show();
    }
}
