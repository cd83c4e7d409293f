package com.welbefen.client;

import android.content.Intent;
import android.os.Bundle;

import com.welbefen.kit.api.MXAPI;

/**
 * The launcher screen: it opens the sign-in screen when nobody is signed in, else the main screen,
 * handing on what it was started with (a "url", or the extras of a push message).
 */
public class LoadingActivity extends RootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent next = new Intent(this, isSignedIn() ? ClientTabActivity.class : LoginActivity.class);
        if (getIntent().getExtras() != null) {
            next.putExtras(getIntent().getExtras());
        }
        startActivity(next);
        finish();
    }

    private boolean isSignedIn() {
        return MXAPI.getInstance(this).currentUser() != null;
    }
}
