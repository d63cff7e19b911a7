/*
 * Mutable record of one delivery-tracking point: ids, address and tracked-at text, distance,
 * coordinates, an image flag and a notification flag. Each field is read and written through a
 * plain getter and setter with no checks.
 */
package com.elsatro;

public class ReciverTrackDeliveryDetails
{
    int DcId;
    int TrackId;
    /**
     * Null until set; the adapter shows this field as its row text.
     */
    String LocationAddress = null;
    String TrackedAt = null;
    /**
     * Boxed Doubles stay null until set, so unboxing one of these getters into a double before a
     * setter call throws NullPointerException.
     */
    Double KmsDriven;
    Double Longitude;
    Double Latitude;
    /**
     * Defaults to 0, and the notification flag to false, until set.
     */
    int showImage = 0;
    boolean IsNotificationSent = false;

    public int getDcId() {
        return DcId;
    }

    public void setDcId(int dcId) {
        DcId = dcId;
    }

    public int getTrackId() {
        return TrackId;
    }

    public void setTrackId(int trackId) {
        TrackId = trackId;
    }

    public String getLocationAddress() {
        return LocationAddress;
    }

    public void setLocationAddress(String locationAddress) {
        LocationAddress = locationAddress;
    }

    public String getTrackedAt() {
        return TrackedAt;
    }

    public void setTrackedAt(String trackedAt) {
        TrackedAt = trackedAt;
    }

    public Double getKmsDriven() {
        return KmsDriven;
    }

    public void setKmsDriven(Double kmsDriven) {
        KmsDriven = kmsDriven;
    }

    public Double getLongitude() {
        return Longitude;
    }

    public void setLongitude(Double longitude) {
        Longitude = longitude;
    }

    public Double getLatitude() {
        return Latitude;
    }

    public void setLatitude(Double latitude) {
        Latitude = latitude;
    }

    public int getShowImage() {
        return showImage;
    }

    public void setShowImage(int showImage) {
        this.showImage = showImage;
    }

    public boolean getIsNotificationSent() {
        return IsNotificationSent;
    }

    public void setIsNotificationSent(boolean isNotificationSent) {
        IsNotificationSent = isNotificationSent;
    }
}
