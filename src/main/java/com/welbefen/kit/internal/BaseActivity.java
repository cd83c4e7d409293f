package com.welbefen.kit.internal;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the kit's own screens. A screen's content keeps room for the status bar unless the
 * screen turns that off (full-screen images, the circle's header) before setting its content.
 */
public class BaseActivity extends AppCompatActivity {
    private boolean addStatusBarPlaceHolderView = true;

    public void setIsAddStatusBarPlaceHolderView(boolean add) {
        addStatusBarPlaceHolderView = add;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        View content = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        if (content != null) {
            content.setFitsSystemWindows(addStatusBarPlaceHolderView);
        }
    }
}
