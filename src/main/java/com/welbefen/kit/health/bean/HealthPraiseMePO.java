package com.welbefen.kit.health.bean;

/**
 * A praise of the user's walking: who gave it (name and picture) and when ("yyyy-MM-dd HH:mm:ss").
 */
public class HealthPraiseMePO {
    private String name;
    private String image_url;
    private String time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
