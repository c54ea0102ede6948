/*
 * Inflates the compass screen, wires its image buttons to overlay toggles on the Compass view, and
 * relays sensor results into that view. When MainActivity.isCompassAvailable is true, onCreate
 * builds an OrientationSensors with this fragment as its CompassListener, onResume starts it and
 * onPause stops it. Headings go to the view and to MainActivity.setAccuracyValue. Field magnitudes
 * drive a warning icon and a text readout. onCreate must have created sensors before onResume,
 * because start is reached through a non-null assertion.
 */
package alarm.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.compass.sensor.CompassListener
import app.compass.sensor.OrientationSensors
import com.ixranix.khaledhabbachi.qibla.MainActivity
import com.ixranix.khaledhabbachi.qibla.R
import com.ixranix.khaledhabbachi.qibla.view.viewcompass.Compass
import java.util.Locale
import kotlin.math.abs

/**
 * One screen with compass + overlays toggles.
 */
class CompassFragment : Fragment(), CompassListener {

    private var compassView: Compass? = null
    private var sensors: OrientationSensors? = null
    /**
     * Last magnitude that passed the 0.7 change threshold; starting at 0 means any first reading
     * above 0.7 is displayed.
     */
    private var lastField = 0f
    private var magneticWarning: View? = null
    private var magneticText: TextView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_compass, container, false).apply {
        compassView = findViewById(R.id.CompassView)
        compassView!!.setIsText(true)

        magneticWarning = findViewById(R.id.iv_MagneticField)
        magneticText = findViewById(R.id.tv_MagneticField)

        val gps = findViewById<ImageView>(R.id.btgps)
        val moon = findViewById<ImageView>(R.id.btmoon)
        val sun = findViewById<ImageView>(R.id.btsun)
        val qibla = findViewById<ImageView>(R.id.btq)
        val heading = findViewById<ImageView>(R.id.btHeading)

        gps.setOnClickListener { compassView!!.toggleSatellites() }
        moon.setOnClickListener { compassView!!.toggleMoon() }
        sun.setOnClickListener { compassView!!.toggleSun() }

        // Flips the shared MainActivity flag and swaps the heading icon to match: heading_type1
        // when the flag becomes true, heading_type2 when it becomes false.
        val toggle = {
            MainActivity.isLocationEnabled = !MainActivity.isLocationEnabled
            if (MainActivity.isLocationEnabled) {
                heading.setImageResource(R.drawable.heading_type1)
            } else {
                heading.setImageResource(R.drawable.heading_type2)
            }
        }

        qibla.setOnClickListener { compassView!!.toggleQibla() }
        heading.setOnClickListener { toggle() }
    }

    override fun onResume() {
        super.onResume()
        // sensors is only created in onCreate under this same flag, so the flag must still be true
        // here for the assertion to hold.
        if (MainActivity.isCompassAvailable) sensors!!.start()
    }

    override fun onPause() {
        super.onPause()
        if (MainActivity.isCompassAvailable) sensors!!.stop()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (MainActivity.isCompassAvailable) {
            sensors = OrientationSensors(this@CompassFragment, activity!!)
        }
    }

    override fun onMagneticFieldChanged(field: Float) {
        // The listener receives the field magnitude from OrientationSensors. Only changes larger
        // than 0.7 are handled, so small jitter does not redraw the
        // warning or the text.
        if (abs(lastField - field) > 0.7f) {
            lastField = field
            try {
                // check abnormal magnetic field strength
                if (magneticWarning != null) {
                    // Magnitudes from 1 to 70 inclusive count as normal. For example, 75 or 0.5
                    // mark the view with an error and show the icon, while 45 hides it.
                    if ((field > 70) || (field < 1)) {
                        compassView!!.magneticFieldError = true
                        magneticWarning!!.visibility = View.VISIBLE
                    } else {
                        compassView!!.magneticFieldError = false
                        magneticWarning!!.visibility = View.GONE
                    }
                }
                // The text is gated on the warning view, not the text view. Locale.ENGLISH keeps a
                // dot as the decimal separator, so 45.27 is shown as "… 45.3 µT".
                if (magneticWarning != null) {
                    magneticText!!.visibility = View.VISIBLE
                    val text = getString(R.string.Magnetic_Field)
                    magneticText!!.text =
                        String.format(Locale.ENGLISH, "$text %.1f \u00b5T", lastField)
                }
            } catch (e: Exception) {}
        }
    }

    override fun onHeadingChanged(heading: Float) {
        // The heading arrives already smoothed and normalized to degrees by OrientationSensors.
        compassView!!.setHed(heading)
        MainActivity.setAccuracyValue(heading)
    }
}
