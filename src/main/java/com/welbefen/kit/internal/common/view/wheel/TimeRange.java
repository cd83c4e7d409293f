package com.welbefen.kit.internal.common.view.wheel;

import java.io.Serializable;
import java.util.Date;

/**
 * The earliest and the latest time a time picker offers.
 */
public class TimeRange implements Serializable {
    private static final long serialVersionUID = 1L;

    private Date start_time;
    private Date end_time;

    public void setStart_time(Date start_time) {
        this.start_time = start_time;
    }

    public void setEnd_time(Date end_time) {
        this.end_time = end_time;
    }
}
