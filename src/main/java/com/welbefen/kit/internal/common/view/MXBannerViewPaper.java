/*
 * Builds a fixed-height list header: a ViewPager whose pages are the figures' pictures, with a
 * one-line title strip pinned to its bottom. The title follows the selected page through a
 * page-change listener. Automatic turning is one Runnable posted on this view: setWheel stores the
 * flag and posts it, the Runnable posts itself again while the flag holds, and detaching stops it
 * while attaching restarts it. The adapter and the listener both read the figures list passed to
 * the constructor.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvanix.office.activity.WebViewActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welbefen.kit.R;
import com.welbefen.kit.ui.news.common.NewsCarouSal;

import java.util.List;

/**
 * The news banner (a list's header): one page per carousel figure, its picture with its title
 * over it; a tap opens the figure's page. While it wheels (setWheel), it turns to the next figure
 * every few seconds.
 */
public class MXBannerViewPaper extends FrameLayout {
    private static final long WHEEL_DELAY = 4000;

    private final List<NewsCarouSal> figures;
    private final ViewPager pager;
    private final TextView title;
    private boolean wheel;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            // Stops without posting again once wheel is false or there is one figure or none; with
            // three figures, page 2 turns to (2 + 1) % 3 = 0, the first.
            if (wheel && figures.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % figures.size());
                postDelayed(this, WHEEL_DELAY);
            }
        }
    };

    public MXBannerViewPaper(Context context, List<NewsCarouSal> figures, boolean wheel) {
        super(context);
        this.figures = figures;
        // AbsListView.LayoutParams because the banner goes into a list as a header; its height
        // comes from the dimension resource.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.mx_news_banner_height)));

        pager = new ViewPager(context);
        pager.setAdapter(new FigureAdapter());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        title = new TextView(context);
        title.setBackgroundColor(getResources().getColor(R.color.mx_news_banner_title_bg));
        title.setTextColor(0xFFFFFFFF);
        title.setTextSize(15);
        title.setMaxLines(1);
        title.setEllipsize(TextUtils.TruncateAt.END);
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        // Half the padding at top and bottom: at density 2.0, 16 px at the sides and 8 px above
        // and below.
        title.setPadding(padding, padding / 2, padding, padding / 2);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // With no figures the title stays empty; otherwise it starts on the first figure, since
        // the listener only fires on a page change.
        title.setText(figures.isEmpty() ? "" : figures.get(0).getTitle());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                title.setText(MXBannerViewPaper.this.figures.get(position).getTitle());
            }
        });
        setWheel(wheel);
    }

    /** Starts or stops turning the figures. */
    public void setWheel(boolean wheel) {
        this.wheel = wheel;
        // Removing the pending turn first keeps repeated calls from queueing a second one.
        removeCallbacks(turn);
        if (wheel) {
            postDelayed(turn, WHEEL_DELAY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // No turn runs while the banner is off the window.
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes turning with the saved flag when the banner is attached again.
        setWheel(wheel);
    }

    private class FigureAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return figures.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself, so a page's key and its view are the
            // same object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final NewsCarouSal figure = figures.get(position);
            ImageView picture = new ImageView(container.getContext());
            picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
            picture.setBackgroundResource(R.drawable.mx_news_picture_placeholder);
            // The placeholder background stays when the figure has no picture address or the image
            // loader is not set up.
            if (!TextUtils.isEmpty(figure.getPicUrl()) && ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().displayImage(figure.getPicUrl(), picture);
            }
            picture.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A figure without a page address does nothing when tapped.
                    if (!TextUtils.isEmpty(figure.getUrl())) {
                        getContext().startActivity(new Intent(getContext(), WebViewActivity.class)
                                .putExtra("url", figure.getUrl()));
                    }
                }
            });
            container.addView(picture);
            return picture;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
