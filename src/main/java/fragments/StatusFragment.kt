package fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import alarm.ui.AlarmFragment
import alarm.ui.GpsStatFragment
import alarm.ui.GpsTextFragment
import alarm.ui.PrayerTimesFragment

import com.ixranix.khaledhabbachi.qibla.MainActivity
import com.ixranix.khaledhabbachi.qibla.R

/**
 * Page 1: prayer times, the GPS part (text when displayMode is 5, graphic otherwise; the two swap
 * each other in fr1) and the alarms.
 */
class StatusFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_status, container, false)
        // Restored children come back with the saved state, so they are added only once.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.fr_prayer, PrayerTimesFragment())
                .replace(R.id.fr1, if (MainActivity.displayMode == 5) GpsTextFragment() else GpsStatFragment())
                .replace(R.id.fr_alarm, AlarmFragment())
                .commit()
        }
        return view
    }
}
