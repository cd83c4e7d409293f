/*
 * Builds a dialog, anchored at the bottom, with cancel and confirm buttons above five NumberPicker
 * wheels, and keeps one Calendar, mSelected, as the state they all share. Each wheel change writes
 * its field into mSelected. clampAndUpdate then pulls mSelected back between mBegin and mEnd and
 * recomputes every wheel's bounds and value from it. show(long) seeds mSelected and sets the
 * wheels before the dialog appears. Confirm dismisses the dialog and passes mSelected's
 * milliseconds to the callback. The month wheel shows 1 to 12 while Calendar counts months from 0,
 * so values are shifted by one in each direction.
 */
package com.welbefen.kit.ui.widget.datepick;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.welbefen.kit.R;

import java.util.Calendar;

/**
 * A dialog of wheels (year, month, day; hour and minute when precise time is shown) that picks a
 * moment between a begin and an end time: a wheel never goes outside that range. Confirm hands
 * the picked moment to the callback.
 */
public class DatePicker extends Dialog {
    private final Callback mCallback;
    private final Calendar mBegin = Calendar.getInstance();
    private final Calendar mEnd = Calendar.getInstance();
    /**
     * Starts at the current time, but show(long) replaces it; the wheels read from it and confirm
     * returns it.
     */
    private final Calendar mSelected = Calendar.getInstance();
    /**
     * Read by setWheel, so a change reaches the wheels at the next clampAndUpdate, after
     * show(long) or a wheel move.
     */
    private boolean mScrollLoop = true;
    private boolean mCanShowAnim = true;
    private NumberPicker mYear;
    private NumberPicker mMonth;
    private NumberPicker mDay;
    private NumberPicker mHour;
    private NumberPicker mMinute;

    public interface Callback {
        void onTimeSelected(long timestamp);
    }

    public DatePicker(Context context, Callback callback, long beginTimestamp, long endTimestamp) {
        super(context);
        mCallback = callback;
        mBegin.setTimeInMillis(beginTimestamp);
        mEnd.setTimeInMillis(endTimestamp);
        // The feature must be requested before setContentView, since the platform refuses window
        // features once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The wheels exist only after this, so setCanShowPreciseTime and show(long) need the
        // constructor to have finished.
        setContentView(createContent(context));
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Hiding the hour and minute wheels does not reset them: mSelected keeps its hour and minute,
     * and confirm returns them too.
     */
    public void setCanShowPreciseTime(boolean canShowPreciseTime) {
        mHour.setVisibility(canShowPreciseTime ? View.VISIBLE : View.GONE);
        mMinute.setVisibility(canShowPreciseTime ? View.VISIBLE : View.GONE);
    }

    public void setScrollLoop(boolean scrollLoop) {
        mScrollLoop = scrollLoop;
    }

    public void setCanShowAnim(boolean canShowAnim) {
        mCanShowAnim = canShowAnim;
    }

    /** Shows the wheels at the given moment (brought into the range). */
    public void show(long timestamp) {
        mSelected.setTimeInMillis(timestamp);
        clampAndUpdate();
        Window window = getWindow();
        if (window != null) {
            // 0 means no window animation.
            window.setWindowAnimations(mCanShowAnim ? android.R.style.Animation_Dialog : 0);
        }
        show();
    }

    private View createContent(Context context) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xFFFFFFFF);

        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setId(R.id.mx_date_picker_cancel);
        cancel.setText(R.string.mx_date_picker_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button confirm = new Button(context);
        confirm.setId(R.id.mx_date_picker_confirm);
        confirm.setText(R.string.mx_date_picker_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mCallback != null) {
                    mCallback.onTimeSelected(mSelected.getTimeInMillis());
                }
            }
        });
        // Width 0 with weight 1 gives each button half of the row.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        content.addView(buttons);

        LinearLayout wheels = new LinearLayout(context);
        mYear = addWheel(wheels, R.id.mx_date_picker_year, Calendar.YEAR);
        mMonth = addWheel(wheels, R.id.mx_date_picker_month, Calendar.MONTH);
        mDay = addWheel(wheels, R.id.mx_date_picker_day, Calendar.DAY_OF_MONTH);
        mHour = addWheel(wheels, R.id.mx_date_picker_hour, Calendar.HOUR_OF_DAY);
        mMinute = addWheel(wheels, R.id.mx_date_picker_minute, Calendar.MINUTE);
        content.addView(wheels);
        return content;
    }

    private NumberPicker addWheel(LinearLayout wheels, int id, final int field) {
        NumberPicker wheel = new NumberPicker(getContext());
        wheel.setId(id);
        // Blocking the wheel's inner text field from focus keeps the keyboard from opening to type
        // a value.
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The wheel shows months 1 to 12, so a 3 on the wheel becomes Calendar's 2 before
                // it is used.
                if (field == Calendar.MONTH) {
                    newVal -= 1;
                }
                if (field == Calendar.YEAR || field == Calendar.MONTH) {
                    // A day that the new month lacks (31 March to February) becomes its last day.
                    Calendar month = (Calendar) mSelected.clone();
                    // Setting day 1 first keeps the lenient Calendar from rolling over: 29
                    // February 2024 with the year set to 2023 would otherwise become 1 March.
                    month.set(Calendar.DAY_OF_MONTH, 1);
                    month.set(field, newVal);
                    // E.g. 31 January moved to February of 2023: day 1 is set, the month becomes
                    // February, the actual maximum is 28, and day = min(31, 28) = 28.
                    int day = Math.min(mSelected.get(Calendar.DAY_OF_MONTH), month.getActualMaximum(Calendar.DAY_OF_MONTH));
                    month.set(Calendar.DAY_OF_MONTH, day);
                    mSelected.setTimeInMillis(month.getTimeInMillis());
                } else {
                    // Day, hour and minute wheels only offer values inside the bounds
                    // clampAndUpdate gave them, so the value is written straight into mSelected.
                    mSelected.set(field, newVal);
                }
                clampAndUpdate();
            }
        });
        wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /** Brings the picked moment into the range, then sets each wheel's bounds and value. */
    private void clampAndUpdate() {
        // Clamping comes first so that the flags below compare a moment that is already inside the
        // range.
        if (mSelected.before(mBegin)) {
            mSelected.setTimeInMillis(mBegin.getTimeInMillis());
        }
        if (mSelected.after(mEnd)) {
            mSelected.setTimeInMillis(mEnd.getTimeInMillis());
        }
        // Each flag is true only while every larger field matches the bound too. With mBegin at 10
        // March 2024 09:30 and mSelected at 10 March 2024 11:00, firstDay is true but firstHour is
        // false, so the hour wheel starts at 9 and the minute wheel runs from 0 to 59.
        boolean firstYear = same(Calendar.YEAR, mBegin);
        boolean lastYear = same(Calendar.YEAR, mEnd);
        boolean firstMonth = firstYear && same(Calendar.MONTH, mBegin);
        boolean lastMonth = lastYear && same(Calendar.MONTH, mEnd);
        boolean firstDay = firstMonth && same(Calendar.DAY_OF_MONTH, mBegin);
        boolean lastDay = lastMonth && same(Calendar.DAY_OF_MONTH, mEnd);
        boolean firstHour = firstDay && same(Calendar.HOUR_OF_DAY, mBegin);
        boolean lastHour = lastDay && same(Calendar.HOUR_OF_DAY, mEnd);
        setWheel(mYear, mBegin.get(Calendar.YEAR), mEnd.get(Calendar.YEAR), mSelected.get(Calendar.YEAR));
        setWheel(mMonth, firstYear ? mBegin.get(Calendar.MONTH) + 1 : 1,
                lastYear ? mEnd.get(Calendar.MONTH) + 1 : 12, mSelected.get(Calendar.MONTH) + 1);
        // Outside the bound's month, the day wheel ends at the selected month's last day, e.g. 30
        // for April.
        setWheel(mDay, firstMonth ? mBegin.get(Calendar.DAY_OF_MONTH) : 1,
                lastMonth ? mEnd.get(Calendar.DAY_OF_MONTH) : mSelected.getActualMaximum(Calendar.DAY_OF_MONTH),
                mSelected.get(Calendar.DAY_OF_MONTH));
        setWheel(mHour, firstDay ? mBegin.get(Calendar.HOUR_OF_DAY) : 0,
                lastDay ? mEnd.get(Calendar.HOUR_OF_DAY) : 23, mSelected.get(Calendar.HOUR_OF_DAY));
        setWheel(mMinute, firstHour ? mBegin.get(Calendar.MINUTE) : 0,
                lastHour ? mEnd.get(Calendar.MINUTE) : 59, mSelected.get(Calendar.MINUTE));
    }

    private boolean same(int field, Calendar bound) {
        return mSelected.get(field) == bound.get(field);
    }

    private void setWheel(NumberPicker wheel, int min, int max, int value) {
        // The bounds are set in an order that never leaves min above max.
        wheel.setMinValue(Math.min(min, wheel.getMinValue()));
        // E.g. a wheel at 1..12 moving to 5..8: min stays 1, max becomes 8, then min becomes 5.
        // After that the value, already clamped into the range, can be set.
        wheel.setMaxValue(max);
        wheel.setMinValue(min);
        wheel.setValue(value);
        wheel.setWrapSelectorWheel(mScrollLoop);
    }
}
