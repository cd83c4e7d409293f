package com.welbefen.kit.ui.news.common;

import java.io.Serializable;
import java.util.List;

/**
 * What a news tab showed last (saved per user and tab, shown first on the next start): the
 * categories, the carousel figures and the articles.
 */
public class NewsData implements Serializable {
    private List<NewsCategories> categories;
    private List<NewsCarouSal> carouselFigures;
    private List<NewsArticles> articles;

    public void setCategories(List<NewsCategories> categories) {
        this.categories = categories;
    }

    public List<NewsCarouSal> getCarouselFigures() {
        return carouselFigures;
    }

    public void setCarouselFigures(List<NewsCarouSal> carouselFigures) {
        this.carouselFigures = carouselFigures;
    }

    public List<NewsArticles> getArticles() {
        return articles;
    }

    public void setArticles(List<NewsArticles> articles) {
        this.articles = articles;
    }
}
