/*
 * Carries one saved locality row plus an optional distance from a query point. PrayerDatabase
 * builds City objects from localityTable rows and uses their coordinates as the row key.
 * ClosestCityFilter compares them by distance.
 */
package alarm.data;

import kotlin.jvm.internal.Intrinsics;

public final class City {
    private final String countryCode;
    private final String countryName;
    private final String featureName;
    /**
     * The id is the only mutable field. Rows are matched by latitude and longitude, not by this
     * id.
     */
    private long id;
    private final float latitude;
    private final String localityName;
    private final float longitude;
    /**
     * Rows read without a reference point get -1 here. findNearestCity stores the computed
     * distance instead.
     */
    private final long distance;

    public City(long id, String localityName, String countryName, String featureName, String countryCode, float latitude, float longitude, long distance) {
        // Only countryName and countryCode are checked here. localityName and featureName may
        // arrive as null.
        Intrinsics.checkNotNullParameter(countryName, "countryName");
        Intrinsics.checkNotNullParameter(countryCode, "countryCode");
        this.id = id;
        this.localityName = localityName;
        this.countryName = countryName;
        this.featureName = featureName;
        this.countryCode = countryCode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.distance = distance;
    }

    public final String getCountryCode() {
        return this.countryCode;
    }

    public final String getCountryName() {
        return this.countryName;
    }

    public final String getFeatureName() {
        return this.featureName;
    }

    public final long getId() {
        return this.id;
    }

    public final float getLatitude() {
        return this.latitude;
    }

    public final float getLongitude() {
        return this.longitude;
    }

    public final String getLocalityName() {
        return this.localityName;
    }

    public final long getDistance() {
        return this.distance;
    }

    public final void setId(long id) {
        this.id = id;
    }
}
