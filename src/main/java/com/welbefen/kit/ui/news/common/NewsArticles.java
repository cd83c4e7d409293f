/*
 * Holds one article as a serializable bean: each field is written by its setter and read back by
 * its getter with no checks, so null strings and a zero created time stay as given. Being
 * Serializable, it can be saved inside NewsData's article list along with the categories and
 * carousel figures.
 */
package com.welbefen.kit.ui.news.common;

import java.io.Serializable;
import java.util.List;

/**
 * A news article of a category: title, author, when it was made (milliseconds), how often it was
 * read, its pictures and the page that shows it (url). A top article (displayTop) is marked.
 */
public class NewsArticles implements Serializable {
    private int id;
    private String title;
    private String content;
    private String author;
    /**
     * Stays 0 until setCreated is called, and getCreated returns it unchanged, with no conversion.
     */
    private long created;
    private int reading;
    private String picUrl;
    /**
     * A list of picture addresses beside picUrl's single one. The list given to setPic_urls is
     * kept as the same reference, so later changes to that list show here.
     */
    private List<String> pic_urls;
    private String url;
    private String article_type;
    /**
     * False until setDisplayTop(true) is called, as for any boolean field.
     */
    private boolean displayTop;

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public int getReading() {
        return reading;
    }

    public void setReading(int reading) {
        this.reading = reading;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setPic_urls(List<String> pic_urls) {
        this.pic_urls = pic_urls;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setArticle_type(String article_type) {
        this.article_type = article_type;
    }

    public boolean isDisplayTop() {
        return displayTop;
    }

    public void setDisplayTop(boolean displayTop) {
        this.displayTop = displayTop;
    }
}
