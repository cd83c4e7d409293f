package com.welbefen.kit.api.bean;

import java.io.Serializable;

/**
 * A shared link as a message card shows it: title, description, thumbnail and the link (and the
 * in-app link, when there is one). Messages keep it as JSON in graph_json.
 */
public class ShareLink implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String desc;
    private String thumbnail;
    private String url;
    private String appUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

}
