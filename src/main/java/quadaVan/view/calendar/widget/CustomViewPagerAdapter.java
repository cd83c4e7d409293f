package quadaVan.view.calendar.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages that cycle through a few views: page n shows views[n % views.length], so a pager started in
 * the middle of its pages can move far either way with the same views.
 */
public class CustomViewPagerAdapter<V extends View> extends PagerAdapter {
    /** Enough pages for 40 years either way of a start page near the middle. */
    private static final int PAGES = 1000;

    private V[] views;

    public CustomViewPagerAdapter(V[] views) {
        this.views = views;
    }

    public void setViews(V[] views) {
        this.views = views;
    }

    public V[] getAllItems() {
        return views;
    }

    @Override
    public int getCount() {
        return PAGES;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        V view = views[position % views.length];
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (((View) object).getParent() == container) {
            container.removeView((View) object);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
