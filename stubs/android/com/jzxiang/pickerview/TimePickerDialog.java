/*
 * Stand-in for TimePickerDialog of the com.jzxiang.pickerview library, which is not served by
 * any registry. Written from what the app's callers need.
 *
 * A support DialogFragment, made with TimePickerDialog.Builder and shown with
 * show(getSupportFragmentManager(), tag). For Type.ALL it puts up the platform's date picker
 * (android.app.DatePickerDialog, no earlier than the minimum) and, once a date is set, the
 * platform's time picker (android.app.TimePickerDialog, 24-hour); then it calls the
 * OnDateSetListener with the chosen moment in milliseconds (whole minutes; a moment before the
 * minimum becomes the minimum). Cancelling either picker calls nothing.
 * The wheel look settings (cyclic, colours, text size) are accepted and kept by the builder; the
 * platform dialogs keep the platform look.
 */
package com.jzxiang.pickerview;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

public class TimePickerDialog extends DialogFragment {

    private OnDateSetListener callBack;
    private Type type = Type.ALL;
    private String title;
    private long minMillseconds;

    /** Public and empty, as a fragment needs; use the Builder to make one. */
    public TimePickerDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();
        final Calendar start = Calendar.getInstance();
        if (minMillseconds > 0 && start.getTimeInMillis() < minMillseconds) {
            start.setTimeInMillis(minMillseconds);
        }
        DatePickerDialog dateDialog = new DatePickerDialog(context,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        pickTimeOfDay(context, year, month, dayOfMonth,
                                start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE));
                    }
                },
                start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        if (minMillseconds > 0) {
            dateDialog.getDatePicker().setMinDate(minMillseconds);
        }
        if (title != null) {
            dateDialog.setTitle(title);
        }
        return dateDialog;
    }

    /** Second step of Type.ALL: the time of day for the chosen date. */
    private void pickTimeOfDay(Context context, final int year, final int month, final int dayOfMonth,
            int hour, int minute) {
        android.app.TimePickerDialog timeDialog = new android.app.TimePickerDialog(context,
                new android.app.TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                        deliver(year, month, dayOfMonth, hourOfDay, minuteOfHour);
                    }
                },
                hour, minute, true);
        if (title != null) {
            timeDialog.setTitle(title);
        }
        timeDialog.show();
    }

    private void deliver(int year, int month, int dayOfMonth, int hourOfDay, int minute) {
        Calendar chosen = Calendar.getInstance();
        chosen.clear();
        chosen.set(year, month, dayOfMonth, hourOfDay, minute, 0);
        long millis = chosen.getTimeInMillis();
        if (minMillseconds > 0 && millis < minMillseconds) {
            millis = minMillseconds;
        }
        if (callBack != null) {
            callBack.onDateSet(this, millis);
        }
    }

    /** Builds a TimePickerDialog; each setter returns the builder. */
    public static class Builder {

        private OnDateSetListener callBack;
        private Type type = Type.ALL;
        private String title;
        private long minMillseconds;
        private boolean cyclic = true;
        private int themeColor;
        private int wheelItemTextNormalColor;
        private int wheelItemTextSelectorColor;
        private int wheelItemTextSize;

        public Builder setCallBack(OnDateSetListener listener) {
            this.callBack = listener;
            return this;
        }

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        /** The title of the pickers. */
        public Builder setTitleStringId(String title) {
            this.title = title;
            return this;
        }

        /** The earliest moment that can be chosen (0: no minimum). */
        public Builder setMinMillseconds(long millseconds) {
            this.minMillseconds = millseconds;
            return this;
        }

        /** Wheel look: whether the wheels wrap around. Kept only. */
        public Builder setCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        /** Wheel look: the toolbar colour. Kept only. */
        public Builder setThemeColor(int color) {
            this.themeColor = color;
            return this;
        }

        /** Wheel look: the colour of unselected items. Kept only. */
        public Builder setWheelItemTextNormalColor(int color) {
            this.wheelItemTextNormalColor = color;
            return this;
        }

        /** Wheel look: the colour of the selected item. Kept only. */
        public Builder setWheelItemTextSelectorColor(int color) {
            this.wheelItemTextSelectorColor = color;
            return this;
        }

        /** Wheel look: the item text size. Kept only. */
        public Builder setWheelItemTextSize(int size) {
            this.wheelItemTextSize = size;
            return this;
        }

        public TimePickerDialog build() {
            TimePickerDialog dialog = new TimePickerDialog();
            dialog.callBack = callBack;
            dialog.type = type == null ? Type.ALL : type;
            dialog.title = title;
            dialog.minMillseconds = minMillseconds;
            return dialog;
        }
    }
}
