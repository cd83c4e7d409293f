package com.welbefen.kit.agenda.service;

/**
 * A new schedule for the kit server: its title, its day (yyyy-MM-dd, none when unset) and when it
 * was made (seconds).
 */
public class MXAddScheduleParams {
    private String title;
    private String taskDate;
    private long createAt;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTaskDate() {
        return taskDate;
    }

    public void setTaskDate(String taskDate) {
        this.taskDate = taskDate;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    @Override
    public String toString() {
        return "MXAddScheduleParams{title='" + title + "', taskDate='" + taskDate + "', createAt=" + createAt + "}";
    }
}
