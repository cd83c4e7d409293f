/*
 * Adapts a list of NewsArticles to a BaseAdapter. getView reuses or inflates mx_news_article_item
 * and fills its title, top badge, author, day, readings and picture from the article at that
 * position. It also sets a click that opens WebViewActivity with the article's URL as "url". The
 * list is held as given rather than copied, so changes to it show once the owner notifies the
 * adapter.
 */
package com.welbefen.kit.ui.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvanix.office.activity.WebViewActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welbefen.kit.R;
import com.welbefen.kit.ui.news.common.NewsArticles;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The rows of a news list: an article's title, whether it is on top, its author, day and
 * readings, and its picture when it has one. A tap opens the article's page.
 */
public class NewsArticlesAdapter extends BaseAdapter {
    private final Context context;
    private final List<NewsArticles> articles;

    public NewsArticlesAdapter(Context context, List<NewsArticles> articles) {
        this.context = context;
        this.articles = articles;
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Object getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id moves with its position when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, and every field below is set on each call, so a reused row shows
        // nothing of its last article.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mx_news_article_item, parent, false);
        }
        final NewsArticles article = articles.get(position);
        ((TextView) convertView.findViewById(R.id.mx_news_article_title)).setText(article.getTitle());
        // Gone rather than invisible, so the row closes the gap when the article is not on top.
        convertView.findViewById(R.id.mx_news_article_top).setVisibility(article.isDisplayTop() ? View.VISIBLE : View.GONE);
        ((TextView) convertView.findViewById(R.id.mx_news_article_author)).setText(
                article.getAuthor());
        ((TextView) convertView.findViewById(R.id.mx_news_article_time)).setText(
                new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(article.getCreated())));
        ((TextView) convertView.findViewById(R.id.mx_news_article_reading)).setText(
                context.getString(R.string.mx_news_reading, article.getReading()));
        ImageView picture = (ImageView) convertView.findViewById(R.id.mx_news_article_picture);
        if (TextUtils.isEmpty(article.getPicUrl())) {
            picture.setVisibility(View.GONE);
        } else {
            picture.setVisibility(View.VISIBLE);
            // Cleared first, so a recycled row does not show the last article's picture while the
            // new one loads, or at all when no load starts.
            picture.setImageDrawable(null);
            // If the shared ImageLoader was never initialized, the picture stays empty but
            // visible.
            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().displayImage(article.getPicUrl(), picture);
            }
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An article without a URL ignores taps.
                if (!TextUtils.isEmpty(article.getUrl())) {
                    context.startActivity(new Intent(context, WebViewActivity.class).putExtra("url", article.getUrl()));
                }
            }
        });
        return convertView;
    }
}
