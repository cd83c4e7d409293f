package com.welbefen.client;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;

import com.garvanix.office.R;

/**
 * The main screen once signed in: its tabs and its drawer reach the app's screens.
 */
public class ClientTabActivity extends RootActivity {
    /** The drawer the office homes open from their menu button. */
    public static DrawerLayout drawerLayout;

    private static ClientTabActivity instance;
    private int curTabIndex = 0;

    public static ClientTabActivity getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_client_tab);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
            drawerLayout = null;
        }
        super.onDestroy();
    }

    /** The index of the tab on show. */
    public int getCurTabTag() {
        return curTabIndex;
    }
}
