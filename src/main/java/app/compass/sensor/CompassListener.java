package app.compass.sensor;

/**
 * Receives what OrientationSensors derives from the sensors: the smoothed heading in degrees and
 * the field strength in µT.
 */
public interface CompassListener {
    void onHeadingChanged(float heading);

    default void onMagneticFieldChanged(float field) {
    }

    default void onAccuracyChanged(float accuracy) {
    }
}
