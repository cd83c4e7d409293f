package com.welbefen.kit.agenda;

/**
 * Told when the schedule edit view's confirm is pressed, with the schedule as JSON
 * (an AddScheduleData).
 */
public interface OnCreateScheduleListener {
    void onCreateSchedule(String schedule);
}
