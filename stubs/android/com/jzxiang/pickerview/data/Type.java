/*
 * Stand-in for the picker type of the TimePickerDialog library (com.jzxiang.pickerview), which
 * is not served by any registry. The callers use only ALL.
 */
package com.jzxiang.pickerview.data;

public enum Type {
    /** Year, month, day, hour and minute: a date is picked first, then a time of day. */
    ALL
}
