package quadaVan.view.calendar.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvanix.office.R;

import java.util.ArrayList;
import java.util.List;

import quadaVan.view.calendar.DateUtil;
import quadaVan.view.calendar.doim.CustomDate;

/**
 * One month as a grid of six weeks, Sunday first, with the ends of the months before and after in
 * grey. Each day of the month is drawn in its state (setStates); a tapped day is marked and told to
 * the CallBack.
 */
public class CalendarView extends LinearLayout {

    public enum State {
        /** A day of the month with nothing to show. */
        CURRENT_MONTH_DAY,
        PAST_MONTH_DAY,
        NEXT_MONTH_DAY,
        TODAY,
        /** The day the user tapped. */
        CLICK_DAY,
        /** A day with something wrong (missing or irregular clock-ins). */
        AB_NORMAL,
        /** A regular day, or a day off. */
        NOT_WORK_DAY
    }

    public interface CallBack {
        /** The height of a day's cell, in pixels, once the view is measured. */
        void onMesureCellHeight(int cellSpace);

        void clickDate(CustomDate date);

        /** The view now shows the month of date. */
        void changeDate(CustomDate date);

        /** The user paged to the month of date. */
        void changeMonth(CustomDate date);
    }

    private static final int ROWS = 6;
    private static final int COLUMNS = 7;

    private final CallBack callBack;
    private final TextView[] cells = new TextView[ROWS * COLUMNS];
    private CustomDate showDate;
    /** The states of the shown month's days, day 1 first; days past its end are CURRENT_MONTH_DAY. */
    private List<State> states = new ArrayList<State>();
    private int clickDay;
    private int cellHeight;

    public CalendarView(Context context, CallBack callBack, CustomDate date) {
        super(context);
        this.callBack = callBack;
        setOrientation(VERTICAL);
        for (int row = 0; row < ROWS; row++) {
            LinearLayout week = new LinearLayout(context);
            week.setOrientation(HORIZONTAL);
            week.setBaselineAligned(false);
            for (int column = 0; column < COLUMNS; column++) {
                TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                cell.setOnClickListener(cellClick);
                week.addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
                cells[row * COLUMNS + column] = cell;
            }
            addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        }
        showMonth(date);
    }

    /** Shows the month of date with its days' states (day 1 first). */
    public void setStates(List<State> states, CustomDate date) {
        this.states = new ArrayList<State>(states);
        if (showDate == null || showDate.year != date.year || showDate.month != date.month) {
            clickDay = 0;
        }
        showDate = date;
        fill();
        callBack.changeDate(date);
    }

    /** The month shown, as its day 1 or the day it was given with. */
    public CustomDate getShowDate() {
        return showDate;
    }

    /**
     * Shows the month that is months after the month of from (before it when negative), with no
     * states yet, and tells the CallBack the month changed.
     */
    public void slide(CustomDate from, int months) {
        showMonth(from.addMonths(months));
        callBack.changeMonth(showDate);
    }

    private void showMonth(CustomDate date) {
        showDate = date;
        states = new ArrayList<State>();
        clickDay = 0;
        fill();
    }

    private void fill() {
        int year = showDate.year;
        int month = showDate.month;
        int days = DateUtil.getMonthDays(year, month);
        int first = DateUtil.getWeekDayFromDate(year, month);
        CustomDate before = showDate.addMonths(-1);
        int daysBefore = DateUtil.getMonthDays(before.year, before.month);
        for (int i = 0; i < cells.length; i++) {
            TextView cell = cells[i];
            int day = i - first + 1;
            State state;
            if (day < 1) {
                cell.setText(String.valueOf(daysBefore + day));
                state = State.PAST_MONTH_DAY;
            } else if (day > days) {
                cell.setText(String.valueOf(day - days));
                state = State.NEXT_MONTH_DAY;
            } else {
                cell.setText(String.valueOf(day));
                state = day <= states.size() && states.get(day - 1) != null ? states.get(day - 1) : State.CURRENT_MONTH_DAY;
                if (state == State.CURRENT_MONTH_DAY && DateUtil.isToday(year, month, day)) {
                    state = State.TODAY;
                }
            }
            cell.setTag(day);
            draw(cell, state, day >= 1 && day == clickDay);
        }
    }

    private void draw(TextView cell, State state, boolean clicked) {
        int background = android.R.color.transparent;
        int text = R.color.calendar_day_text;
        switch (state) {
            case PAST_MONTH_DAY:
            case NEXT_MONTH_DAY:
                text = R.color.calendar_other_month_text;
                break;
            case TODAY:
                text = R.color.calendar_today_text;
                break;
            case AB_NORMAL:
                background = R.color.calendar_abnormal_day;
                break;
            case NOT_WORK_DAY:
                background = R.color.calendar_regular_day;
                break;
            default:
                break;
        }
        if (clicked) {
            background = R.color.calendar_click_day;
            text = android.R.color.white;
        }
        cell.setBackgroundResource(background);
        cell.setTextColor(getResources().getColor(text));
        cell.setTypeface(null, clicked ? Typeface.BOLD : Typeface.NORMAL);
        cell.setClickable(state != State.PAST_MONTH_DAY && state != State.NEXT_MONTH_DAY);
    }

    private final OnClickListener cellClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int day = (Integer) v.getTag();
            if (day < 1 || day > DateUtil.getMonthDays(showDate.year, showDate.month)) {
                return;
            }
            clickDay = day;
            fill();
            callBack.clickDate(new CustomDate(showDate.year, showDate.month, day));
        }
    };

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (h / ROWS != cellHeight) {
            cellHeight = h / ROWS;
            callBack.onMesureCellHeight(cellHeight);
        }
    }
}
