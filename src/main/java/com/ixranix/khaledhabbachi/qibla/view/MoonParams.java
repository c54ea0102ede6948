package com.ixranix.khaledhabbachi.qibla.view;

/**
 * Plain holder; fields read 0 or false until set, and no ranges are checked.
 */
public final class MoonParams {

    private int day;
    private float latitude;
    private float longitude;
    private float distance ;
    private boolean visible;


    public final int getDay() {
        return day;
    }

    public final float getLatitude() {
        return latitude;
    }

    public final float getDistance() {
        return distance;
    }

    public final float getLongitude() {
        return longitude;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setMode(int value) {
    }

    public final void setFlagOne(boolean value) {
    }

    public final void setFlagTwo(boolean value) {
    }

    public final void setDay(int day) {
        this.day = day;
    }

    public final void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public final void setDistance(float distance) {
        this.distance = distance;
    }

    public final void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }
}
