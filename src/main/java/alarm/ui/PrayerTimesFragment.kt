/*
 * Shows one day of prayer, sun and moon times, with Gregorian and Hijri dates, for the city chosen
 * in MainActivity.STATE or the shared location. createView reads the location, time zone,
 * calculation method and Asr slot from the city and preferences, builds a Site, and then calls
 * updateTimes. updateTimes computes that day's times with PrayerCalculator and fills every view.
 * When today is shown, it also highlights the next prayer and reschedules the MyAlarm broadcast. A
 * minute-tick receiver, registered in onStart and unregistered in onStop, refreshes today's page,
 * and the arrow buttons move dayOffset away from the base julianDate.
 */
package alarm.ui

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import app.astro.AstroUtils
import app.astro.Constants
import app.astro.LunarDate
import app.astro.MoonTimeCalculator
import app.astro.PrayerCalculator
import app.astro.Site
import app.astro.SunMoonInfo

import alarm.data.City
import alarm.data.PrayerDatabase

import com.ixranix.khaledhabbachi.qibla.MainActivity
import com.ixranix.khaledhabbachi.qibla.R
import com.ixranix.khaledhabbachi.qibla.alerts.MyAlarm
import com.ixranix.khaledhabbachi.qibla.settings.PrefActivity
import com.ixranix.khaledhabbachi.qibla.view.ViewMoonPhase
import com.ixranix.khaledhabbachi.qibla.view.khaledbutton.ViewLocality

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

class PrayerTimesFragment : Fragment() {

    /**
     * Start as the shared location from MainActivity.STATE; createView overwrites them with the
     * saved city's coordinates when a city id is set.
     */
    private var latitude = MainActivity.STATE.latitude
    private var longitude = MainActivity.STATE.longitude
    /**
     * Used by detectCalcMethod and computeAsrMethod; a non-empty value skips the telephony and
     * preference lookups in detectCalcMethod.
     */
    private var countryCode = "SA"

    /**
     * Space-separated codes; computeAsrMethod gives Asr slot 4 to any country code found here as a
     * substring.
     */
    private var countries = "AL AF PK KZ TM KG TJ AZ BD"

    // country codes per calculation method, indexed by method number
    private var methodCountries = arrayOf(
        "",
        "",
        "QA ",
        "AE ",
        "EG ",
        "AE ",
        "FR ",
        "SY ",
        "",
        "DE GR HU IT LT NL NO PL RO ",
        "US ",
        "GB IE AX DK FO FI IS IM UK",
        "MY ID SG PH TH BN MM MN NP LK TW TJ TL BT IO BN KH CX CC CY JP ",
        "DZ",
        "TN",
        "KW",
        "LY",
        "MA",
        "OM",
        "JO PS IL ",
        "MV",
        "",
        "TR",
        "CA",
        "IQ ",
        "SA",
        "FR BE LU MT MC ME PT ES ",
        "PK IN AF AZ KZ KG TJ TM UZ ",
        "IR "
    )

    /**
     * Julian day of the base date; the page shows julianDate + dayOffset.
     */
    private var julianDate = 0.0
    /**
     * Index into methodCountries, passed to PrayerCalculator; 21 is the fallback both when
     * detection fails and in the stored preference default.
     */
    private var calcMethod: Byte = 0
    private var timeZoneOffset = 0f
    /**
     * An index into prayerTimes, 3 or 4, selecting which computed Asr time is shown and counted as
     * the Asr prayer.
     */
    private var asrMethod = 3
    /**
     * Days between the shown page and the base day; 0 means today, and only then are highlights,
     * the alarm and tick refreshes active.
     */
    var dayOffset = 0
    private var hijriYear = 0
    private var hijriMonth = 0

    private lateinit var hijriDate: String
    private lateinit var gregorianDate: String

    private lateinit var calendarMonths: Array<String>
    private lateinit var hijriMonths: Array<String>
    private lateinit var weekDays: Array<String>

    /**
     * Stays null when createView returns early for an unset location, which the tick receiver
     * checks before touching any view.
     */
    private var prayerConfig: Site? = null
    private lateinit var calcParams: ByteArray
    /**
     * Filled by updateTimes from PrayerCalculator.calendars and read through the AstroUtils slot
     * getters and asrMethod.
     */
    private lateinit var prayerTimes: Array<GregorianCalendar?>

    // UI elements
    private lateinit var sunriseRemaining: TextView
    private lateinit var dhuhrRemaining: TextView
    private lateinit var asrRemaining: TextView
    private lateinit var maghribRemaining: TextView
    private lateinit var ishaRemaining: TextView
    private lateinit var fajrRemaining: TextView

    private lateinit var moonriseView: TextView
    private lateinit var moonsetView: TextView
    private lateinit var moonPhaseText: TextView
    private lateinit var fajrTimeView: TextView
    private lateinit var sunriseTimeView: TextView
    private lateinit var dhuhrTimeView: TextView
    private lateinit var asrTimeView: TextView
    private lateinit var maghribTimeView: TextView
    private lateinit var ishaTimeView: TextView

    private lateinit var sunriseView: TextView
    private lateinit var sunsetView: TextView
    private lateinit var meridianView: TextView
    private lateinit var hijriDateView: TextView
    private lateinit var clockView: TextView
    private lateinit var dhuhrLabel: TextView
    private lateinit var moonPhaseView: ViewMoonPhase
    private lateinit var gregorianDateView: TextView
    private lateinit var fajrRow: LinearLayout
    private lateinit var sunriseRow: LinearLayout
    private lateinit var dhuhrRow: LinearLayout
    private lateinit var asrRow: LinearLayout
    private lateinit var maghribRow: LinearLayout
    private lateinit var ishaRow: LinearLayout

    /**
     * Receives ACTION_TIME_TICK once a minute while the fragment is between onStart and onStop.
     */
    private val timeTickReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A null prayerConfig means createView returned early and the lateinit views were
            // never bound, so updateTimes would fail here.
            if (dayOffset == 0 && prayerConfig != null) {
                val date = GregorianCalendar()
                // julianDate follows the date on every tick, so the page moves to the new day
                // even when no tick arrived in the hour after midnight.
                julianDate = AstroUtils.calendarDateToJulianDay(date)
                updateTimes()
            }
        }
    }

    /**
     * Recomputes and redraws the page for julianDate + dayOffset: prayer times, highlights, the
     * clock, both dates, sun times, moon phase and moon times. It needs createView to have bound
     * all views and set prayerConfig and calcParams first.
     */
    private fun updateTimes() {
        // deltaT is computed for the shown day and used only by SunMoonInfo below.
        val deltaT = AstroUtils.estimateDeltaT(julianDate + dayOffset)
        val calculator1 = PrayerCalculator(
            julianDate + dayOffset,
            prayerConfig!!,
            calcMethod,
            calcParams
        )
        prayerTimes = calculator1.calendars
        // Highlighting and the alarm only make sense for the current day; other days get all
        // highlights cleared.
        if (dayOffset == 0) {
            //for next item
            var next = nextPrayer(toTimeList(prayerTimes))

            // Index 6 from nextPrayer means Isha has passed, so the Fajr slot is replaced by
            // tomorrow's Fajr (julianDate + 1; dayOffset is 0 here). The highlight still uses the
            // earlier next array.
            if (next[0] == 6) { //isha passed
                prayerTimes[AstroUtils.getFirst()] =
                    PrayerCalculator(
                        julianDate + 1,
                        prayerConfig!!,
                        calcMethod,
                        calcParams
                    ).calendars[AstroUtils.getFirst()]

            }

            // Runs on every refresh of today, including each minute tick, so the alarm is pushed
            // forward each time.
            scheduleAlarm()
            highlightPrayer(next)
        } else {
            resetHighlights()
        }

        //digital clock
        @SuppressLint("SimpleDateFormat") val parseTime =
            String.format(Locale.ENGLISH, "%1\$tH:%1\$tM", Date())
        // The clock shows the current device time in 24-hour form, whichever day is shown.
        clockView.text = parseTime

        // The Julian day is turned back into a calendar date for the weekday, Friday check and
        // date text.
        val date: GregorianCalendar = AstroUtils.julianDayToGregorian(julianDate + dayOffset)




        // Formats the date as day, month and year numbers separated by spaces so it can be split
        // into its fields below.
        @SuppressLint("SimpleDateFormat") val format = String.format(
            Locale.ENGLISH,
            "%1\$td %1\$tm %1\$tY", Date(
                date.timeInMillis
            )
        )


        // parsedDate holds day, month and year; the month number is 1-based, so "03" selects
        // calendarMonths[2].
        val parsedDate = format.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // DAY_OF_WEEK runs from Sunday = 1, so weekDays is indexed from 0 at Sunday; a Friday (6)
        // reads weekDays[5].
        gregorianDate = weekDays[date[GregorianCalendar.DAY_OF_WEEK] - 1] +
                " " + parsedDate[0] + " " +
                calendarMonths[parsedDate[1].toInt() - 1] + " " + parsedDate[2]
        gregorianDateView.text = gregorianDate

        // The Dhuhr label becomes Jumu'ah on Fridays.
        dhuhrLabel.setText(if (date[GregorianCalendar.DAY_OF_WEEK] == Calendar.FRIDAY) R.string.jumu_ah else R.string.dhuhr)


        //sun & moon
        val adj = MainActivity.STATE.appPreferences!!.getString("hijri_calendar", "0").toString().toInt().toByte() // adjust hijri date
        // The Hijri date uses the shown day shifted by the user's "hijri_calendar" adjustment in
        // whole days, plus the zone offset and that day's Maghrib time in decimal hours; for
        // example, an adjustment of -1 moves the Hijri date back one day.
        val lunarDate =
            LunarDate(
                julianDate + dayOffset + adj,
                timeZoneOffset.toDouble(),
                toDecimalHours(prayerTimes[AstroUtils.getSixth()])
            )
        hijriYear = lunarDate.year
        hijriMonth = lunarDate.month
        hijriDay = lunarDate.day
        // hijriMonths is indexed from 0, so LunarDate's month 1 reads hijriMonths[0]; hijriDay is
        // also stored in the companion object for readers outside this instance.
        hijriDate = "$hijriDay ${hijriMonths[hijriMonth - 1]} $hijriYear"
        hijriDateView.text = hijriDate

        val time = prayerTimes[AstroUtils.getFirst()]!!.timeInMillis
        Log.i("FragmentSunMoonTimev", "calculaterTime (line 495): $time")
        fajrTimeView.text = AstroUtils.formatTimeOfDay(time , requireContext())
        sunriseTimeView.text = AstroUtils.formatTimeOfDay(prayerTimes[AstroUtils.getSecond()]!!.timeInMillis, requireContext())
        dhuhrTimeView.text = AstroUtils.formatTimeOfDay(prayerTimes[AstroUtils.getThird()]!!.timeInMillis, requireContext())
        // Asr is read through asrMethod rather than a fixed getter, so the slot picked by
        // computeAsrMethod or the preferences is the one shown.
        asrTimeView.text = AstroUtils.formatTimeOfDay(prayerTimes[asrMethod]!!.timeInMillis, requireContext())
        maghribTimeView.text = AstroUtils.formatTimeOfDay(prayerTimes[AstroUtils.getSixth()]!!.timeInMillis, requireContext())
        ishaTimeView.text = AstroUtils.formatTimeOfDay(prayerTimes[AstroUtils.getSeventh()]!!.timeInMillis, requireContext())
        sunriseView.text = AstroUtils.formatTimeOfDay(prayerTimes[AstroUtils.getEighth()]!!.timeInMillis, requireContext())
        meridianView.text = AstroUtils.formatTimeOfDay(prayerTimes[AstroUtils.getNinth()]!!.timeInMillis, requireContext())
        sunsetView.text = AstroUtils.formatTimeOfDay(prayerTimes[AstroUtils.getTenth()]!!.timeInMillis, requireContext())

        // sun & moon
        val state = MainActivity.STATE
        // The moon-phase drawing uses SunMoonInfo's illumination for the shown day at the shared
        // altitude.
        val sunMoonInfo =
            SunMoonInfo(julianDate + dayOffset, latitude, longitude, state.altitude, deltaT)
        val phase = sunMoonInfo.illumination
        moonPhaseView.setMoonPhase(phase)
        gregorianDateView.text = gregorianDate

        val calculator = MoonTimeCalculator()
        // moonTimes holds decimal-hour values; entries 0 and 2 go to the moonrise and moonset
        // views, and entry 1 goes to moonPhaseText, each through formatTime.
        val moonTimes = calculator.calculate(
            julianDate + dayOffset, latitude, longitude, timeZoneOffset.toDouble(),
            25, 1010, state.altitude.toInt(), true
        )

        moonriseView.text = formatTime(moonTimes[0])
        moonsetView.text = formatTime(moonTimes[2])
        moonPhaseText.text = formatTime(moonTimes[1])
    }

    /**
     * Must run after detectCalcMethod, because detection may fill countryCode from the SIM, the
     * network or preferences; an empty code gives 3.
     */
    private fun computeAsrMethod(): Int {
        // The result is an index into prayerTimes: 4 for a country code in countries, else 3.
        return if (countryCode.isNotEmpty() && countries.contains(countryCode)) 4 else 3
    }

    /**
     * Finds the first of the six times in toTimeList order that is still ahead of now and returns
     * its index with a signed minute count. A positive count gives the minutes elapsed since the
     * previous time, while that is under 31. A negative count gives the minutes remaining until
     * that time. Index 6 means every time has passed, with the minutes since Isha.
     */
    private fun nextPrayer(timeList: ArrayList<Long>): Array<Int> {
        val curValue = GregorianCalendar().timeInMillis
        var minutesPassed: Int
        var minutesRemaining: Int
        for (i in timeList.indices) {
            if (curValue < timeList[i]) {
                // Before Fajr there is no earlier time in the list, so only the remaining minutes
                // are returned, as a negative value.
                if (i == 0) { //fajr
                    minutesRemaining =
                        Math.ceil(((timeList[0] - curValue).toDouble() / 60_000)).toInt()
                    minutesPassed = -minutesRemaining
                } else {
                    // Elapsed minutes round down, while remaining minutes round up, so 90.5
                    // minutes left reads as 91.
                    minutesPassed = ((curValue - timeList[i - 1]) / 60_000).toInt()
                    minutesRemaining =
                        Math.ceil(((timeList[i] - curValue).toDouble() / 60_000)).toInt()
                    // Example: sunrise at 06:30 after Fajr at 05:00. At 05:20, 20 minutes have
                    // passed and [1, 20] is returned. At 06:10, 70 ≥ 31, so [1, -20] is returned.
                    if (minutesPassed >= 31) { //half remaining
                        minutesPassed = -minutesRemaining
                    }
                }
                return arrayOf(i, minutesPassed)
            }
        }

        //return isha
        minutesPassed = ((curValue - timeList[5]) / 60_000).toInt()
        return arrayOf(6, minutesPassed)
    }

    /**
     * Converts a calendar's clock time to decimal hours; 18:30:45 gives 18 + 0.5 + 0.0125 =
     * 18.5125.
     */
    private fun toDecimalHours(time: GregorianCalendar?): Double {
        return time!!.get(Calendar.HOUR_OF_DAY) + time.get(Calendar.MINUTE) / 60.0 + time.get(
            Calendar.SECOND
        ) / 3600.0
    }

    /**
     * Picks the calculation method from the country code, trying the field, then the SIM country,
     * then the network country, then the "CountryCode" preference, and returns 21 if all are
     * empty. Codes are uppercased to match methodCountries.
     */
    @SuppressLint("MissingPermission")
    private fun detectCalcMethod():Byte{
        // A local copy, so the field is updated only once a code has been found.
        var countryCode = countryCode

        if (countryCode.isEmpty()) {
            val telephonyManager = requireContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            countryCode = telephonyManager.simCountryIso.uppercase()
            if (countryCode.isEmpty()) {
                countryCode = telephonyManager.networkCountryIso.uppercase()
                if (countryCode.isEmpty()) {
                    countryCode = MainActivity.STATE.appPreferences!!.getString("CountryCode", "")!!
                    if (countryCode.isEmpty()){
                        return 21
                    }
                }
            }
        }

        // Entries are scanned in index order, and the first entry whose string contains the code
        // wins. For example, "FR" matches index 6 before index 26.
        for(index in 0 until methodCountries.size){
            if(methodCountries[index].contains(countryCode)){
                this.countryCode = countryCode
                // For AE outside Dubai, the loop goes on to the next entry containing "AE", index
                // 5, and returns that instead.
                if(index == 3){ // UAE: this method only applies to Dubai
                   val locationName = MainActivity.STATE.locationName
                    if(locationName.contains("dubai", ignoreCase = true) || locationName.contains("دبي") || locationName.contains("دُبي")){
                        return index.toByte()
                    }
                }else{
                    return index.toByte()
                }
            }
        }
        // An unmatched code is still kept, so computeAsrMethod can use it.
        this.countryCode = countryCode
        return 21
    }

    /**
     * Inflates the layout, binds the views, resolves location, time zone and method settings,
     * draws the first page and wires the buttons. The row layouts are bound before the location
     * check so they exist even on the early return.
     */
    private fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view: View = inflater.inflate(R.layout.fragment_salat_time, container, false)

        fajrRow = view.findViewById(R.id.fajrLayout)
        sunriseRow = view.findViewById(R.id.sunriseLayout)
        dhuhrRow = view.findViewById(R.id.dhuhrLayout)
        asrRow = view.findViewById(R.id.asrLayout)
        maghribRow = view.findViewById(R.id.maghribLayout)
        ishaRow = view.findViewById(R.id.ishaaLayout)

        val prayerDatabase = PrayerDatabase(requireContext())
        val state = MainActivity.STATE
        Log.w("isNotNewCites", "idCity " + state.cityId)

        // A cityId of -1 means no saved city, so the shared coordinates and the default country
        // code remain.
        val city: City? = if (state.cityId == -1L) {
            null
        } else {
            prayerDatabase.getCityById(state.cityId)
        }
        city?.let {
            latitude = it.latitude.toDouble()
            longitude = it.longitude.toDouble()
            countryCode =it.countryCode
        }
        // With either coordinate at 401.0, the page stays unfilled. The remaining lateinit views
        // and prayerConfig are left unset, and the tick receiver's null check depends on that.
        if (latitude == 401.0 || longitude == 401.0) {
            return view
        }

        moonPhaseView = view.findViewById(R.id.iv_moon_phase)
        sunriseView = view.findViewById(R.id.tv_sunrise)
        sunsetView = view.findViewById(R.id.tv_sunset)
        meridianView = view.findViewById(R.id.tv_the_meridian)
        fajrRemaining = view.findViewById(R.id.fajrRemaining)
        sunriseRemaining = view.findViewById(R.id.sunriseRemaining)
        dhuhrRemaining = view.findViewById(R.id.dhuhrRemaining)
        asrRemaining = view.findViewById(R.id.asrRemaining)
        maghribRemaining = view.findViewById(R.id.maghribRemaining)
        ishaRemaining = view.findViewById(R.id.ishaaRemaining)
        moonriseView = view.findViewById(R.id.tv_moonrise)
        moonsetView = view.findViewById(R.id.tv_moonset)
        moonPhaseText = view.findViewById(R.id.tv_moon_phase)
        fajrTimeView = view.findViewById(R.id.tvTimeFajr)
        sunriseTimeView = view.findViewById(R.id.tvTimeSunrise)
        dhuhrTimeView = view.findViewById(R.id.tvTimeDhuhr)
        asrTimeView = view.findViewById(R.id.tvTimeAsr)
        maghribTimeView = view.findViewById(R.id.tvTimeMaghrib)
        ishaTimeView = view.findViewById(R.id.tvTimeIshaa)
        gregorianDateView = view.findViewById(R.id.tv_gregorian_calendar)
        hijriDateView = view.findViewById(R.id.tv_hijri_calendar)
        clockView = view.findViewById(R.id.textClock)

        @SuppressLint("ResourcesCfgProvider") val typeface =
            Typeface.createFromAsset(requireContext().assets, "fonts/arab.ttf")
        val fajr = view.findViewById<TextView>(R.id.tVFajr)
        val sunrise = view.findViewById<TextView>(R.id.tVSunrise)
        dhuhrLabel = view.findViewById(R.id.tVdhuhr)
        val asr = view.findViewById<TextView>(R.id.tVAsr)
        val maghrib = view.findViewById<TextView>(R.id.tVMaghrib)
        val ishaa = view.findViewById<TextView>(R.id.tVIshaa)
        fajr.typeface = typeface
        sunrise.typeface = typeface
        dhuhrLabel.typeface = typeface
        asr.typeface = typeface
        maghrib.typeface = typeface
        ishaa.typeface = typeface
        gregorianDateView.typeface = typeface
        hijriDateView.typeface = typeface

        calendarMonths = requireContext().resources.getStringArray(R.array.calendar_months)
        hijriMonths = requireContext().resources.getStringArray(R.array.hijri_months)
        // These arrays must be loaded before updateTimes, which indexes them by month and weekday.
        weekDays = requireContext().resources.getStringArray(R.array.week_days)

        moonPhaseView.setIsText(true)


        if (state.appPreferences!!.getBoolean("auto_time_zone", true)) {
            val timeZone = TimeZone.getDefault()
            // getOffset for the current instant includes daylight saving; 10,800,000 ms gives 3.0
            // hours, saved as "3.00".
            timeZoneOffset = timeZone.getOffset(Date().time) / 3600000f

            //save to Preferences
            state.appPreferences!!.edit().also {
                it.putString("time_zone", String.format( Locale.ENGLISH,"%.2f",timeZoneOffset))
            }.apply()
        } else {
            // The stored string is parsed as a float, so a manually set zone such as "5.50" gives
            // 5.5 hours.
            timeZoneOffset =
                state.appPreferences!!.getString("time_zone", "0")!!.toFloat()
        }

        // The base day is taken once here, and the tick receiver and first-page button move it to
        // the new day later.
        julianDate = AstroUtils.calendarDateToJulianDay(GregorianCalendar())
        //setup calculation method

        if(state.appPreferences!!.getBoolean("auto_prayer_calculation",true)){
            // In automatic mode the detected values are written back as strings, so the settings
            // screen and manual mode read the same keys.
            calcMethod = detectCalcMethod()
            asrMethod = computeAsrMethod()
            state.appPreferences!!.edit().also {
                it.putString("prayer_calculation_method", calcMethod.toString() + "")
                it.putString("Al_Asr_Juristic_Method", asrMethod.toString() + "")
            }.apply()
        }else{
            // In manual mode the stored strings are parsed, with "21" and "3" when the keys are
            // absent.
            calcMethod =
                state.appPreferences!!.getString("prayer_calculation_method", "21")!!.toInt().toByte()
            asrMethod =
                state.appPreferences!!.getString("Al_Asr_Juristic_Method", "3")!!.toInt()
        }



        // calcParams and prayerConfig must be set before the first updateTimes, which passes both
        // to PrayerCalculator.
        calcParams = byteArrayOf(Constants.codes.zero, Constants.codes.zero)

        prayerConfig =
            Site(latitude, longitude, timeZoneOffset.toDouble(), 0, 31, 1010)

        updateTimes()

        val locality = view.findViewById<ViewLocality>(R.id.calculationMethod)
        locality.setIsText(true)

        // Opens the settings activity with key 1; the hijri-date click below uses key 2.
        locality.setOnClickListener {
            val intent = Intent(requireContext(), PrefActivity::class.java)
            intent.putExtra("key", 1)
            startActivity(intent)
        }

        // Forward paging has no limit, and each step recomputes the whole page.
        view.findViewById<ImageView>(R.id.ivNext).setOnClickListener(View.OnClickListener {
            dayOffset++
            updateTimes()
        })

        view.findViewById<ImageView>(R.id.ivPrevious).setOnClickListener(View.OnClickListener {
            // Backward paging stops once dayOffset reaches -1112.
            if (dayOffset > -1112) {
                dayOffset--
                updateTimes()
            }
        })

        view.findViewById<ImageView>(R.id.ivFirstPage).setOnClickListener(View.OnClickListener {
            // Skips recomputing when today is already shown. The base day moves to today, which
            // may have changed while another day was shown.
            if (dayOffset != 0) {
                dayOffset = 0
                julianDate = AstroUtils.calendarDateToJulianDay(GregorianCalendar())
                updateTimes()
            }
        })
        hijriDateView.setOnClickListener(View.OnClickListener {
            val intent = Intent(requireContext(), PrefActivity::class.java)
            intent.putExtra("key", 2)
            startActivity(intent)
        })

        return view
    }

    /**
     * Turns decimal hours into "hh:mm" text, with a 12-hour AM/PM suffix when the device time
     * pattern contains "a". Rounding can carry: 18.999 gives 59.94 minutes, which rounds to 60 and
     * becomes 19:00. 23.995 carries to 24, which wraps to 00.
     */
    private fun formatTime(time: Double): String {
        var hr = Math.floor(time).toInt()
        var min = Math.rint((time - Math.floor(time)) * 60).toInt()
        if ((min == 60)) {
            min = 0
            hr++
        }
        if (hr >= 24) {
            hr = 0
        }
        val strSuffix: String

        val format =
            (android.text.format.DateFormat.getTimeFormat(requireContext()) as SimpleDateFormat)
        val pattern = format.toLocalizedPattern()
        // In 12-hour mode, 13.5 becomes 01:30 with the PM string, 12.x keeps 12 with PM, and 0.25
        // becomes 12:15 with the AM string.
        if (pattern.contains("a")) {
            // User clock must be set to 12h
            if (hr > 12) {
                hr -= 12
                strSuffix = getString(R.string.pm)
            } else if (hr == 12) {
                strSuffix = getString(R.string.pm)
            } else if (hr == 0) {
                hr = 12
                strSuffix = getString(R.string.am)
            } else {
                strSuffix = getString(R.string.am)
            }
        } else {
            strSuffix = ""
        }
        return String.format(Locale.ENGLISH, "%02d", hr) + ":" + String.format(
            Locale.ENGLISH,
            "%02d",
            min
        ) + " " + strSuffix
    }

    /**
     * Returns six epoch-millisecond times in display order: Fajr, sunrise, Dhuhr, the chosen Asr
     * slot, Maghrib and Isha. nextPrayer's indices 0 to 5 and highlightPrayer's cases refer to
     * this order.
     */
    private fun toTimeList(timesGregorian: Array<GregorianCalendar?>): ArrayList<Long> {
        val timesArray = arrayOf(
            timesGregorian[AstroUtils.getFirst()]!!.timeInMillis,
            timesGregorian[AstroUtils.getSecond()]!!.timeInMillis,
            timesGregorian[AstroUtils.getThird()]!!.timeInMillis,
            timesGregorian[asrMethod]!!.timeInMillis,
            timesGregorian[AstroUtils.getSixth()]!!.timeInMillis,
            timesGregorian[AstroUtils.getSeventh()]!!.timeInMillis
        )
        val timeList: ArrayList<Long> = arrayListOf(*timesArray)

        return timeList
    }

    /**
     * Sends a MyAlarm broadcast with id -1, 27 seconds from now. It uses the newest alarm API that
     * the device level offers: setAlarmClock from Lollipop, setExact from KitKat, and otherwise
     * set.
     */
    private fun scheduleAlarm() {

        val context = requireActivity()
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        val intent1 = Intent(context, MyAlarm::class.java)

        val triggerAt = Date().time + 27_000
        intent1.putExtra("id", -1)


        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with request code -1 before
        // creating this one, so repeated calls keep one pending broadcast.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            -1,
            intent1,
            PendingIntent.FLAG_CANCEL_CURRENT
        )

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            alarmManager.setAlarmClock(
                AlarmManager.AlarmClockInfo(
                    triggerAt,
                    pendingIntent
                ), pendingIntent
            )
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent)
        else
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent)
    }


    /**
     * Shows minutes since a prayer as "+" with at least two digits in red; 5 gives "+05", and 120
     * gives "+120".
     */
    private fun showElapsed(passed: Int, view: TextView) {

        val parseMinute = String.format(Locale.ENGLISH, "+%02d", Math.abs(passed))
        view.text = parseMinute
        view.setTextColor(Color.RED)
        view.visibility = View.VISIBLE
    }

    /**
     * Shows minutes until a prayer in green; a negative input such as -7 is made absolute, giving
     * "-07".
     */
    private fun showRemaining(remaining: Int, view: TextView) {

        val parseMinute = String.format(Locale.ENGLISH, "-%02d", Math.abs(remaining))
        view.text = parseMinute
        view.setTextColor(Color.GREEN)
        view.visibility = View.VISIBLE
    }

    /**
     * A positive offset is shown on the previous prayer's view, and an offset of -91 to -1 is
     * shown on the upcoming prayer's view. Zero, or more than 91 minutes away, shows nothing.
     */
    private fun showOffset(offset: Int, elapsedView: TextView, remainingView: TextView) {
        if (offset > 0) // prayer passed
            showElapsed(offset, elapsedView)
        else if (offset in -91..-1) //prayer remaining
            showRemaining(offset, remainingView)
    }

    /**
     * Takes nextPrayer's [index, minutes]. After clearing all rows, it marks the previous row with
     * the first color and the upcoming row with the second, then shows the elapsed or remaining
     * minutes.
     */
    private fun highlightPrayer(integers: Array<Int>) {
        resetHighlights()

        when (integers[0]) {
            0 -> {//fajr
                // Before Fajr, the previous row wraps around to Isha.
                ishaRow.setBackgroundColor(Color.parseColor("#51edb02e"))
                fajrRow.setBackgroundColor(Color.parseColor("#5100ff00"))
                // Only a remaining count of -1 to -91 is shown, the same window showOffset uses.
                if (integers[1] < 0 && integers[1] > -92) {
                    showRemaining(integers[1], fajrRemaining)
                }
            }

            1 -> {//sunrise
                fajrRow.setBackgroundColor(Color.parseColor("#51edb02e"))
                sunriseRow.setBackgroundColor(Color.parseColor("#5100ff00"))
                showOffset(integers[1], fajrRemaining, sunriseRemaining)
            }

            2 -> {//dhuhr
                sunriseRow.setBackgroundColor(Color.parseColor("#51edb02e"))
                dhuhrRow.setBackgroundColor(Color.parseColor("#5100ff00"))
                showOffset(integers[1], sunriseRemaining, dhuhrRemaining)
            }

            3 -> {//asr
                dhuhrRow.setBackgroundColor(Color.parseColor("#51edb02e"))
                asrRow.setBackgroundColor(Color.parseColor("#5100ff00"))
                showOffset(integers[1], dhuhrRemaining, asrRemaining)
            }

            4 -> {//maghrib
                asrRow.setBackgroundColor(Color.parseColor("#51edb02e"))
                maghribRow.setBackgroundColor(Color.parseColor("#5100ff00"))
                showOffset(integers[1], asrRemaining, maghribRemaining)
            }

            5 -> {//ishaa
                maghribRow.setBackgroundColor(Color.parseColor("#51edb02e"))
                ishaRow.setBackgroundColor(Color.parseColor("#5100ff00"))
                showOffset(integers[1], maghribRemaining, ishaRemaining)
            }

            6 -> {//passed ishaaa
                ishaRow.setBackgroundColor(Color.parseColor("#51edb02e"))
                fajrRow.setBackgroundColor(Color.parseColor("#5100ff00"))
                // After Isha, the elapsed count appears only during the first 30 minutes, and the
                // Fajr row is marked as next.
                if ((integers[1] >= 1) and (integers[1] <= 30)) //30 mins margin only
                    showElapsed(integers[1], ishaRemaining)
            }
        }
    }
    /**
     * Clears every row to a fully transparent background and hides all minute labels, both before
     * a new highlight and when another day is shown.
     */
    private fun resetHighlights(){
        fajrRow.setBackgroundColor(Color.parseColor("#00ffffff"))
        sunriseRow.setBackgroundColor(Color.parseColor("#00ffffff"))
        dhuhrRow.setBackgroundColor(Color.parseColor("#00ffffff"))
        asrRow.setBackgroundColor(Color.parseColor("#00ffffff"))
        maghribRow.setBackgroundColor(Color.parseColor("#00ffffff"))
        ishaRow.setBackgroundColor(Color.parseColor("#00ffffff"))

        fajrRemaining.visibility = View.INVISIBLE
        sunriseRemaining.visibility = View.INVISIBLE
        dhuhrRemaining.visibility = View.INVISIBLE
        asrRemaining.visibility = View.INVISIBLE
        maghribRemaining.visibility = View.INVISIBLE
        ishaRemaining.visibility = View.INVISIBLE
    }

    companion object {
        /**
         * Holds the Hijri day last computed by any instance's updateTimes; other classes can read
         * it, but only this class can set it.
         */
        var hijriDay = 0
            private set
        /**
         * Reads Build.VERSION.SDK_INT on each access.
         */
        val apiLevel: Int
            get() = Build.VERSION.SDK_INT
    }

    override fun onStart() {
        super.onStart()
        val timeFilter = IntentFilter()
        timeFilter.addAction(Intent.ACTION_TIME_TICK)
        // ACTION_TIME_TICK is only delivered to receivers registered at run time. This
        // registration must pair with the unregister in onStop, because unregistering a receiver
        // that is not registered throws.
        activity?.registerReceiver(timeTickReceiver, timeFilter)
    }

    /**
     * All setup happens in createView, including the first updateTimes, which requires an attached
     * context.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return createView(inflater, container)
    }

    /**
     * Stops the minute refresh while the fragment is not visible.
     */
    override fun onStop() {
        super.onStop()
        activity?.unregisterReceiver(timeTickReceiver)
    }

}
