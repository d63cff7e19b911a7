package com.elsatro;

/**
 * One hourly slot of a day page: the hour as title, the temperature text and the
 * icon's resource name as thumbnail.
 */
public class CategoriesItem
{
    private String title;
    private String temperature;
    private String thumbnail;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
