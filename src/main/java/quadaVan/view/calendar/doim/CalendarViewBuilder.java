package quadaVan.view.calendar.doim;

import android.content.Context;

import quadaVan.view.calendar.widget.CalendarView;

/**
 * Makes the calendar pages a pager cycles through.
 */
public class CalendarViewBuilder {

    /** count pages, each showing the month of date and telling callBack of taps and month changes. */
    public CalendarView[] createMassCalendarViews(Context context, int count, CalendarView.CallBack callBack, CustomDate date) {
        CalendarView[] views = new CalendarView[count];
        for (int i = 0; i < count; i++) {
            views[i] = new CalendarView(context, callBack, date);
        }
        return views;
    }
}
