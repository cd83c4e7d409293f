package com.welbefen.kit.ui.news.common;

import java.io.Serializable;

/**
 * A figure of a category's carousel (the banner over its articles): its picture, title and the
 * page it opens.
 */
public class NewsCarouSal implements Serializable {
    private String url;
    private String title;
    private String picUrl;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
