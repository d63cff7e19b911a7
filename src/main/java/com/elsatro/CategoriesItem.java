package com.elsatro;

/**
 * One hourly slot of a day page: the hour as title, the temperature text as productId and the
 * icon's resource name as thumbnail.
 */
public class CategoriesItem
{
    private String title;
    private String productId;
    private String thumbnail;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
