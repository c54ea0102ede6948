/*
 * Mutable holder for an svid, elevation, azimuth, cn0 and usedInFix value, each written and read
 * through plain accessors. The constellation-type, ephemeris and almanac setters accept a value
 * but store nothing, so those properties cannot be read back.
 */
package com.ixranix.khaledhabbachi.qibla.view;

public final class MoonParams {

    /**
     * Every field keeps its Java default, 0 or false, until its setter runs.
     */
    private int svid;
    private float elevation;
    private float azimuth;
    private float cn0;
    private boolean usedInFix;


    public final int getSvid() {
        return svid;
    }

    public final float getElevation() {
        return elevation;
    }

    public final float getCn0() {
        return cn0;
    }

    public final float getAzimuth() {
        return azimuth;
    }

    public final boolean isUsedInFix() {
        return usedInFix;
    }

    public final void setConstellationType(int value) {
    }

    public final void setEphemeris(boolean value) {
    }

    public final void setAlmanac(boolean value) {
    }

    public final void setSvid(int svid) {
        this.svid = svid;
    }

    public final void setElevation(float elevation) {
        this.elevation = elevation;
    }

    public final void setCn0(float cn0) {
        this.cn0 = cn0;
    }

    public final void setAzimuth(float azimuth) {
        this.azimuth = azimuth;
    }

    public final void setUsedInFix(boolean usedInFix) {
        this.usedInFix = usedInFix;
    }
}
