package com.welbefen.kit.agenda.bean;

/**
 * What the web schedule screen hands back when the schedule is to be edited on the web page. It
 * carries nothing yet (the screen sends it empty).
 */
public class EditScheduleData {
}
