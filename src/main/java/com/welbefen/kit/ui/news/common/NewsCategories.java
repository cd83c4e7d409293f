package com.welbefen.kit.ui.news.common;

import java.io.Serializable;

/**
 * A news category (a tab of the news): its id and name, and the page of its articles shown last
 * (0 after a refresh, one more after each load-more).
 */
public class NewsCategories implements Serializable {
    private int id;
    private String name;
    private int pageNumber;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }
}
