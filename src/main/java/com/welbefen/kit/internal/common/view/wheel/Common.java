package com.welbefen.kit.internal.common.view.wheel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers of the date wheels.
 */
public class Common {

    /** The day of the date, as "yyyy-MM-dd". */
    public static String dateToCustomStr(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }

    /** The date and time of the date, as "yyyy-MM-dd HH:mm". */
    public static String dateToStr(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
    }
}
