package com.garvanix.office.activity;

/**
 * An office screen whose data is loaded again each time the user comes back to it.
 */
public abstract class RefreshBaseActivity extends BaseActivity {
    private boolean shown;

    @Override
    protected void onResume() {
        super.onResume();
        if (shown) {
            getData();
        }
        shown = true;
    }
}
