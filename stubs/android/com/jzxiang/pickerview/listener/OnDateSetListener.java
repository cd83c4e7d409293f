/*
 * Stand-in for the result listener of the TimePickerDialog library (com.jzxiang.pickerview),
 * which is not served by any registry. TimePickerDialog calls it once a date and time are chosen.
 */
package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

public interface OnDateSetListener {

    /** Called with the chosen moment in milliseconds since the epoch (local time zone). */
    void onDateSet(TimePickerDialog timePickerView, long millseconds);
}
