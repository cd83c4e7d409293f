package quadaVan.view.calendar.widget;

import android.support.v4.view.ViewPager;

/**
 * Turns the calendar's pages into months: paging right shows the next month on the new page,
 * paging left the month before, and the page tells its CallBack (changeMonth).
 */
public class CalendarViewPagerLisenter implements ViewPager.OnPageChangeListener {
    /** The page ClockMonthAc starts its calendar at. */
    private static final int START_PAGE = 498;

    private final CustomViewPagerAdapter<CalendarView> adapter;
    private int currentPage = START_PAGE;

    public CalendarViewPagerLisenter(CustomViewPagerAdapter<CalendarView> adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onPageSelected(int position) {
        CalendarView[] views = adapter.getAllItems();
        CalendarView from = views[currentPage % views.length];
        CalendarView to = views[position % views.length];
        int months = position - currentPage;
        currentPage = position;
        if (months != 0) {
            to.slide(from.getShowDate(), months);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
