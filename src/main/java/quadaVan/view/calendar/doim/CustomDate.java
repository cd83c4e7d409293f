package quadaVan.view.calendar.doim;

import java.io.Serializable;
import java.util.Locale;

import quadaVan.view.calendar.DateUtil;

/**
 * A day of the calendar: year, month (1 to 12), day of the month and its week day (0 for Sunday).
 */
public class CustomDate implements Serializable {
    public int year;
    public int month;
    public int day;
    public int week;

    public CustomDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.week = DateUtil.getWeekDay(year, month, day);
    }

    /** The day of the month that is months away from this one (back when negative), on day 1. */
    public CustomDate addMonths(int months) {
        int index = year * 12 + (month - 1) + months;
        return new CustomDate(index / 12, index % 12 + 1, 1);
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    @Override
    public String toString() {
        return String.format(Locale.CHINA, "%04d-%02d-%02d", year, month, day);
    }
}
