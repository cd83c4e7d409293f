/*
 * Stand-in for the select listener of the Android-PickerView library (com.bigkoo.pickerview),
 * which is not served by any registry. OptionsPickerView calls it when the user chooses an option.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {

    /**
     * Called with the index of the chosen option in each column; this stand-in has one column,
     * so options2 and options3 are always 0. v is the row view that was chosen (may be null).
     */
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
