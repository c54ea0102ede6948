/*
 * Turns raw sensor events into a smoothed compass heading and a magnetic field magnitude for a
 * CompassListener. Below KITKAT_WATCH it reads the legacy orientation sensor. Otherwise it
 * low-pass filters accelerometer and magnetometer readings and derives angles through
 * getRotationMatrix and getOrientation. Every angle set passes through two stages. First
 * updateOrientation keeps a 10-slot ring of sine/cosine sums. Then smoothHeading averages the last
 * 151 headings with wrap-around handling, and the result is passed to onHeadingChanged. The
 * constructor allocates buffers and looks up sensors; start and stop register and unregister this
 * listener.
 */
package app.compass.sensor

import android.app.Activity
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import java.util.Collections
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class OrientationSensors(private val listener: CompassListener, private val activity: Activity) : SensorEventListener {
    private var sensorManager: SensorManager? = null
    private var magneticSensor: Sensor? = null
    private var accelerometer: Sensor? = null
    private var orientationSensor: Sensor? = null
    /**
     * Indexed as [slot][angle][0 = cos, 1 = sin], where angle 0 is azimuth, 1 pitch and 2 roll.
     */
    private var sampleHistory: Array<Array<FloatArray>>? = null
    private var filledCount = 0
    private var historyIndex = 0
    private var runningSums: Array<FloatArray>? = null
    private val gravity = FloatArray(3)
    private val geomagnetic = FloatArray(3)
    /**
     * Indexed by the display rotation constant 0–3, giving degrees to add for the current screen
     * orientation.
     */
    private val rotationOffsets = arrayOf(0, 90, 180, 270)
    private val windowSize = 10
    private val smoothingSize = 151
    private val headingHistory = java.util.ArrayList<Float>()

    init {
        initSensors()
    }

    /**
     * Sorts the angles, then at the first gap wider than 180 shifts every larger value down by 360
     * so values straddling north sit together. For example, stored 361 and 719 (headings 1 and
     * 359) become 361 and 359, which average to 360, normalized to 0 rather than 180. Only the
     * first such gap is handled.
     */
    private fun unwrapAndAverage(input: java.util.ArrayList<Float>): Float {
        val unwrapped = ArrayList(input)
        Collections.sort(unwrapped)

        for (i in 0 until unwrapped.size - 1) {
            if (unwrapped[i + 1] - unwrapped[i] > 180) {
                for (j in i + 1 until unwrapped.size) {
                    unwrapped[j] = unwrapped[j] - 360
                }
                break
            }
        }

        return unwrapped.average().toFloat()
    }



    private fun smoothHeading(currentHeading: Float): Float {
        // Removing index 0 drops the oldest entry, so the history never holds more than 151
        // headings.
        headingHistory.add(currentHeading + 360)
        if (headingHistory.size > smoothingSize) {
            headingHistory.removeAt(0)
        }
        val smoothedHeading = unwrapAndAverage(headingHistory)

        return normalizeAngle(smoothedHeading)
    }

    private fun normalizeAngle(angle: Float): Float {
        var adjustedAngle = angle
        // Adding 720 before the modulo keeps the result non-negative. For example, 990 becomes
        // 1710 % 360 = 270.
        adjustedAngle = (adjustedAngle + 720) % 360
        return adjustedAngle
    }

    private fun updateOrientation(azimuth: Double, pitch: Double, roll: Double) {
        val sums = runningSums!!
        val history = sampleHistory!!

        // Once the ring is full, the slot about to be overwritten is first subtracted, so the sums
        // always cover at most the last 10 samples.
        if (filledCount == windowSize) {
            for (j in 0..2) {
                for (k in 0..1) {
                    sums[j][k] -= history[historyIndex][j][k]
                }
            }
        } else {
            filledCount++
        }

        history[historyIndex][0][0] = cos(azimuth).toFloat()
        history[historyIndex][0][1] = sin(azimuth).toFloat()
        history[historyIndex][1][0] = cos(pitch).toFloat()
        history[historyIndex][1][1] = sin(pitch).toFloat()
        history[historyIndex][2][0] = cos(roll).toFloat()
        history[historyIndex][2][1] = sin(roll).toFloat()

        for (j in 0..2) {
            for (k in 0..1) {
                sums[j][k] += history[historyIndex][j][k]
            }
        }

        historyIndex++
        if (historyIndex == windowSize) historyIndex = 0

        // atan2 of the summed sine and cosine gives a circular mean. For example, samples at 350°
        // and 10° average to 0° instead of 180°.
        val azimuthRadians = atan2(sums[0][1].toDouble(), sums[0][0].toDouble())
        var azimuthSmooth = Math.toDegrees(azimuthRadians).toFloat()
        // atan2 yields (-180, 180], so negatives are shifted; for example, -30 becomes 330.
        if (azimuthSmooth < 0) {
            azimuthSmooth = (azimuthSmooth + 360) % 360
        }

        // Correction rotation
        azimuthSmooth += rotationOffsets[activity.windowManager.defaultDisplay.rotation]

        // After the rotation offset the value can exceed 360 (for example 300 + 90 = 390);
        // smoothHeading normalizes it.
        listener.onHeadingChanged(smoothHeading(azimuthSmooth)) // in degrees
    }

    private fun initSensors() {
        filledCount = 0
        historyIndex = 0
        // Resets the ring so a fresh instance starts with empty sums and count.
        sampleHistory = Array(windowSize) { Array(3) { FloatArray(2) } }
        runningSums = Array(3) { FloatArray(2) }
        runningSums!![0][0] = 0f
        runningSums!![0][1] = 0f
        runningSums!![1][0] = 0f
        runningSums!![1][1] = 0f
        runningSums!![2][0] = 0f
        runningSums!![2][1] = 0f
        sensorManager = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        magneticSensor = sensorManager!!.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
        accelerometer = sensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        // The legacy orientation sensor is looked up only on platform levels below KITKAT_WATCH,
        // matching the branch in onSensorChanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            orientationSensor = sensorManager!!.getDefaultSensor(Sensor.TYPE_ORIENTATION)
        }
    }

    fun start() {
        // Unregistering first keeps repeated start calls from registering this listener twice.
        sensorManager!!.unregisterListener(this)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            sensorManager!!.registerListener(
                this,
                orientationSensor,
                SensorManager.SENSOR_DELAY_NORMAL
            )
        }

        sensorManager!!.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_NORMAL)
        sensorManager!!.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL)
    }

    fun stop() {
        sensorManager!!.unregisterListener(this)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            if (event.sensor.type == Sensor.TYPE_ORIENTATION) {
                val azimuth = Math.toRadians(event.values[0].toDouble())
                val pitch = Math.toRadians(event.values[1].toDouble())
                val roll = Math.toRadians(event.values[2].toDouble())

                updateOrientation(azimuth, pitch, roll)
            }
        } else {
            // Each reading contributes 10% and the old value keeps 90%. For example, a gravity
            // component at 0 receiving 9.8 becomes 0.98.
            val alpha: Float = 1 - 0.90f
            if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
                gravity[0] = (0.90f) * gravity[0] + (alpha * event.values[0])
                gravity[1] = (0.90f) * gravity[1] + (alpha * event.values[1])
                gravity[2] = (0.90f) * gravity[2] + (alpha * event.values[2])
            }

            if (event.sensor.type == Sensor.TYPE_MAGNETIC_FIELD) {
                geomagnetic[0] = 0.90f * geomagnetic[0] + (alpha * event.values[0])
                geomagnetic[1] = 0.90f * geomagnetic[1] + (alpha * event.values[1])
                geomagnetic[2] = 0.90f * geomagnetic[2] + (alpha * event.values[2])
            }

            val R = FloatArray(9)
            val I = FloatArray(9)
            // getRotationMatrix returns false when the vectors cannot yield an orientation, and
            // then no heading update is made.
            if (SensorManager.getRotationMatrix(R, I, gravity, geomagnetic)) {
                val orientation = FloatArray(3)
                SensorManager.getOrientation(R, orientation)

                val azimuth = orientation[0].toDouble()
                val pitch = orientation[1].toDouble()
                val roll = orientation[2].toDouble()

                updateOrientation(azimuth, pitch, roll)
            }
        }

        // The magnitude is computed from the unfiltered event values. For example, (30, 40, 0)
        // gives 50.
        if (event.sensor.type == Sensor.TYPE_MAGNETIC_FIELD) {
            // Magnetic field strength
            val magnitude = sqrt(
                event.values[0].toDouble().pow(2.0) +
                        event.values[1].toDouble().pow(2.0) +
                        event.values[2].toDouble().pow(2.0)
            ).toFloat()
            listener.onMagneticFieldChanged(magnitude)
        }
    }
}
