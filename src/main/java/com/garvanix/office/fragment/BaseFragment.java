/*
 * Tracks the fragment's user-visible hint and calls the subclass hook each time the hint becomes
 * true.
 */
package com.garvanix.office.fragment;

import android.support.v4.app.Fragment;

abstract public class BaseFragment extends Fragment {
    public boolean isVisable = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisable = true;
            onUserVisable();
        } else {
            isVisable = false;
        }
    }

    /**
     * This is called on every switch to visible, possibly before the fragment is attached.
     */
    abstract void onUserVisable();
}
