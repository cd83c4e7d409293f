package com.welbefen.kit.agenda;

import java.util.Date;

/**
 * The choices of the schedule's date dialog. Today, tomorrow and next Monday carry their date;
 * choosing a date in the picker and clearing the date carry none.
 */
public class TimeSelectType {
    public static final int TODAY = 1;
    public static final int TOMORROW = 2;
    public static final int NEXT_MONDAY = 4;
    public static final int SELECT_TIME = 8;
    public static final int CLEAR_TIME = 16;

    public interface OnSelectTimeListener {
        void onSelectTime(int type, Date date);
    }
}
