package quadaVan.view.calendar;

import java.util.Calendar;

/**
 * Dates of the calendar: today's parts, and the length and first week day of a month. Months run
 * from 1 to 12, week days from 0 (Sunday) to 6 (Saturday).
 */
public class DateUtil {

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int getMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getCurrentMonthDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /** The number of days of the month, e.g. 29 for 2024, 2. */
    public static int getMonthDays(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** The week day of the date, 0 for Sunday. */
    public static int getWeekDay(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /** The week day of the month's first day, 0 for Sunday. */
    public static int getWeekDayFromDate(int year, int month) {
        return getWeekDay(year, month, 1);
    }

    public static boolean isToday(int year, int month, int day) {
        return year == getYear() && month == getMonth() && day == getCurrentMonthDay();
    }
}
