package com.welbefen.kit.agenda.bean;

/**
 * A schedule as the edit view hands it on (as JSON): its type and its content.
 */
public class AddScheduleData {
    private int type;
    private ScheduleContent value;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ScheduleContent getValue() {
        return value;
    }

    public void setValue(ScheduleContent value) {
        this.value = value;
    }

    /** The schedule's text and its date (epoch millis, 0 for none). */
    public static class ScheduleContent {
        private String text;
        private long date;

        public ScheduleContent() {
        }

        public ScheduleContent(String text, long date) {
            this.text = text;
            this.date = date;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public long getDate() {
            return date;
        }

        public void setDate(long date) {
            this.date = date;
        }
    }
}
