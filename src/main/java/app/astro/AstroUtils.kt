/*
 * Converts between calendar dates, Java calendars and Julian day numbers, and supplies numeric
 * helpers for astronomy: delta T estimates, refraction factors, Horner-form polynomials, angle
 * normalization and a bracketed root finder. toJulianDay is the core forward conversion, and
 * calendarToJulianDay feeds it a calendar's fields and zone offset. julianDayToFields and
 * julianDayToGregorian run the same inverse algorithm, one returning raw fields and the other a
 * calendar. estimateDeltaT relies on julianDayToFields to find the year. The object holds only
 * constants, so its functions can be called in any order.
 */
package app.astro

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import kotlin.math.floor
import kotlin.math.sqrt

object AstroUtils {
    /**
     * Ten zero-based indices, 0 through 9, which getFirst through getTenth return unchanged.
     */
    private const val FIRST = 0
    private const val SECOND = 1
    private const val THIRD = 2
    private const val FOURTH = 3
    private const val FIFTH = 4
    private const val SIXTH = 5
    private const val SEVENTH = 6
    private const val EIGHTH = 7
    private const val NINTH = 8
    private const val TENTH = 9

    /**
     * Julian day for a calendar date and time; [zone] is the UTC offset in hours.
     */
    @JvmStatic
    fun toJulianDay(
        year: Int,
        month: Int,
        day: Int,
        hour: Int,
        minute: Int,
        seconds: Int,
        zone: Double
    ): Double {
        // Fractional day in UT: subtracting zone moves local time to UT, so 18:30 at zone 2.0
        // gives day + 16.5/24.
        val date = day + (hour - zone + (minute + seconds / 60.0) / 60.0) / 24.0
        var currentYear = year
        // January and February count as months 13 and 14 of the previous year, so a leap day falls
        // at the end of the counted year.
        currentYear = if (month < 3) currentYear - 1 else currentYear
        var currentMonth: Int
        currentMonth = if (month < 3) month + 12 else month
        val a = Math.floor((currentYear + 4716.0) * 365.25)
        val b = Math.floor((currentMonth + 1) * 30.6001)
        // Worked example: 2000-01-01 12:00, zone 0, becomes year 1999 and month 13, so a =
        // 2452653, b = 428 and date = 1.5, giving jD = 2451558 before the correction.
        val jD = a + b + date - 1524.5
        // Gregorian calendar correction
        return if (jD > 2299160) {
            // The integer division is needed here, so 1999 / 100 gives 19 before the conversion to
            // Double.
            val part = (currentYear / 100).toDouble()
            jD + (2 - part + Math.floor(part / 4))
        } else {
            jD
        }
    }

    /**
     * Splits a Julian day into {year, month, day, hour, minute, second}.
     */
    @JvmStatic
    fun julianDayToFields(jd: Double): IntArray {
        // Adding 0.5 moves the day boundary from noon to midnight, so the integer part counts
        // civil days and the fraction is the time of day.
        val julian = jd + 0.5
        var alpha = Math.floor(julian).toInt()
        val beta: Double = julian - alpha

        // Undoes the Gregorian correction. For JD 2451545.0, alpha = 2451545, a = 15 and alpha
        // becomes 2451558, which leads to 2000-01-01 12:00:00.
        if (alpha >= 2299161) {
            val a = Math.floor((alpha - 1867216.25) / 36524.25).toInt()
            alpha += a + 1 - Math.floor(a / 4.0).toInt()
        }
        val b = alpha + 1524
        val c = Math.floor((b - 122.1) / 365.25).toInt()
        val d = Math.floor(c * 365.25).toInt()
        val e = Math.floor((b - d) / 30.6001).toInt()
        val day = (b.toDouble() - d - Math.floor(e * 30.6001) + beta).toInt()
        // e of 14 or 15 maps back to January or February, and the year then drops by one extra.
        val month = e - if (e < 14) 1 else 13
        val year = c - if (month > 2) 4716 else 4715
        // In the example the fraction is 0.5, so hours = 12.0; minutes and seconds come from the
        // same fraction modulo 60.
        val hours = (julian - julian.toInt()) * 24.0
        return intArrayOf(
            year,
            month,
            day,
            hours.toInt(),
            (hours * 60).toInt() % 60,
            (3600 * hours).toInt() % 3600 % 60
        )
    }

    /**
     * Converts a Julian day into a calendar, rounding to the nearest minute.
     */
    @JvmStatic
    fun julianDayToGregorian(jd: Double): GregorianCalendar {
        val julianDate: Double = jd + 0.5
        var a: Int = Math.floor(julianDate).toInt()
        val fraction = julianDate - a
        if (a >= 2299161) {
            val m = Math.floor((a - 1867216.25) / 36524.25).toInt()
            a += m + 1 - Math.floor(m / 4.0).toInt()
        }
        a += 1524
        val c = Math.floor((a - 122.1) / 365.25).toInt()
        val d = Math.floor(c * 365.25).toInt()
        val e = Math.floor((a - d) / 30.6001).toInt()
        val day = (a.toDouble() - d - Math.floor(e * 30.6001) + fraction).toInt()
        // A month of 1 to 12 is lowered by one below, because GregorianCalendar months are
        // zero-based.
        val month = e - if (e < 14) 1 else 13
        val year = c - if (month > 2) 4716 else 4715
        val hours = (julianDate - julianDate.toInt()) * 24.0
        val minute = (60 * hours).toInt() % 60
        // Rounds half a minute or more upward. A minute of 60 that results is carried into the
        // next hour by the calendar's default lenient field handling.
        val roundedMinute = if ((hours * 3600).toInt() % 3600 % 60 >= 30) minute + 1 else minute
        return GregorianCalendar(
            year,
            month - 1,
            day,
            hours.toInt(),
            roundedMinute,
            0
        )
    }

    @JvmStatic
    fun calendarToJulianDay(c: Calendar): Double {
        val y = c[Calendar.YEAR]
        // Calendar.MONTH is zero-based, so 1 is added to match toJulianDay's months 1 to 12.
        val m = c[Calendar.MONTH] + 1
        val d = c[Calendar.DAY_OF_MONTH]
        val hr = c[Calendar.HOUR_OF_DAY]
        val min = c[Calendar.MINUTE]
        // The zone offset is taken at the calendar's own instant, so daylight saving is included;
        // 3600000 ms becomes 1.0 hour.
        return toJulianDay(
            y,
            m,
            d,
            hr,
            min,
            c[Calendar.SECOND],
            c.timeZone.getOffset(c.timeInMillis) / 3600000.0
        )
    }

    /**
     * Julian day at the start of the calendar's date, ignoring time of day and time zone.
     */
    @JvmStatic
    fun calendarDateToJulianDay(c: Calendar): Double {
        var y = c[Calendar.YEAR]
        var m = c[Calendar.MONTH] + 1
        val b = c[Calendar.DAY_OF_MONTH].toDouble()
        if (m < 3) {
            m += 12
            y--
        }
        // Uses the same formula as toJulianDay with no time term, so the result always ends in .5,
        // which is midnight of that date.
        val jd = Math.floor((y + 4716.0) * 365.25) + Math.floor((m + 1) * 30.6001) + b - 1524.5

        return if (jd > 2299160) {
            val part = (y / 100).toDouble()
            jd + (2 - part + Math.floor(part / 4))
        } else {
            jd
        }
    }

    @JvmStatic
    fun addDaysFraction(value: Double, numSecond: Double): Double {
        // Converts seconds to days before adding: 3600 seconds adds about 0.0416667.
        return value + numSecond / 86400.0
    }

    /**
     * Estimates delta T in seconds with piecewise polynomials over year ranges.
     */
    @JvmStatic
    fun estimateDeltaT(JD: Double): Double {
        // Truncating the JD drops the time of day; only the year and month are used afterward.
        val fields = julianDayToFields(JD.toInt().toDouble())
        // Decimal year at mid-month: March 2000 gives 2000 + 2.5/12, about 2000.208.
        val year = fields[0] + ((fields[1] - 0.5) / 12.0)
        val yearBounds = intArrayOf(500, 1600, 1700, 1800, 1860, 1900, 1920, 1941, 1961, 1986, 2005, 2050, 2150)
        var first = 0
        // first counts the bounds that are at most year, so case k covers the range from
        // yearBounds[k-1] up to yearBounds[k]. For 2000.208 ten bounds qualify, which selects case
        // 10.
        while (first < yearBounds.size && yearBounds[first] <= year) first++
        when (first) {
            1 -> {
                val t = (year - 1000.0) / 100.0
                return 1574.2 + t * (((((0.0083572073 * t + -0.005050998) * t + -0.8503463) * t + 0.319781) * t + 71.23472) * t + -556.01)
            }

            2 -> {
                val u = year - 1600.0
                return 120.0 + u * ((0.00014027212792818068 * u + -0.01532) * u + -0.9808)
            }

            3 -> {
                val u = year - 1700.0
                return 8.83 + u * (((-8.517887563884157E-7 * u + 0.00013336) * u + -0.0059285) * u + 0.1603)
            }

            4 -> {
                val u = year - 1800.0
                return 13.72 + u * ((((((8.75E-10 * u + -1.699E-7) * u + 1.21272E-5) * u + -0.00037436) * u + 0.0041116) * u + 0.0068612) * u + -0.332447)
            }

            5 -> {
                val u = year - 1860.0
                return 7.62 + u * ((((4.288642816094419E-6 * u + -0.0004473624) * u + 0.01680668) * u + -0.251754) * u + 0.5737)
            }

            6 -> {
                val u = year - 1900.0
                return -2.79 + u * (((-0.000197 * u + 0.0061966) * u + -0.0598939) * u + 1.494119)
            }

            7 -> {
                val u = year - 1920.0
                return 21.2 + u * ((0.0020936 * u + -0.0761) * u + 0.84493)
            }

            8 -> {
                val u = year - 1950.0
                return 29.07 + u * ((0.00039261876717707107 * u + -0.004291845493562232) * u + 0.407)
            }

            9 -> {
                val u = year - 1975.0
                return 45.45 + u * ((-0.001392757660167131 * u + -0.0038461538461538464) * u + 1.067)
            }

            10 -> {
                val u = year - 2000.0
                return 63.86 + u * ((((2.373599E-5 * u + 0.000651814) * u + 0.0017275) * u + -0.060374) * u + 0.3345)
            }

            11 -> {
                val u = year - 2000.0
                return 62.92 + u * (0.005589 * u + 0.32217)
            }

            12 -> {
                val u = (year - 1820.0) / 100.0
                return -20.0 + 32.0 * u * u - (2150.0 - year) * 0.5628
            }

            else -> return 0.0
        }
    }

    @JvmStatic
    fun evaluateQuartic(A: Double, B: Double, C: Double, D: Double, E: Double, Z: Double): Double {
        // Horner form with A as the highest coefficient. For example, A = 1 with all others 0 and
        // Z = 2 gives 16.
        return (((A * Z + B) * Z + C) * Z + D) * Z + E
    }

    /**
     * Atmospheric refraction in degrees for an apparent altitude in degrees.
     */
    @JvmStatic
    fun refractionCorrection(altitude: Double): Double {
        // The inner sum is in degrees and converted to radians before the cotangent is taken. The
        // arcminute result is divided by 60 to give degrees.
        return (1 / Math.tan((7.31 / (4.4 + altitude)).let { altitude + it }.let {
            Math.toRadians(
                it
            )
        }) + 0.001351521723799) / 60
    }

    /**
     * Refraction scale factor for a temperature (degrees Celsius) and pressure (millibars).
     */
    @JvmStatic
    fun refractionPressureTemperature(temperature: Int, pressure: Int): Double {
        // Equals 1.0 at 10 °C and 1010 mb. At 0 °C and 1010 mb it gives 283.15/273.15, about
        // 1.0366.
        return pressure * 283.15 / ((temperature + 273.15) * 1010.0)
    }

    @JvmStatic
    fun divideByTen(value: Double): Double {
        return (value) / (10.0)
    }

    @JvmStatic
    fun julianCenturies(jd: Double): Double {
        // Centuries of 36525 days from JD 2451545.0, so 2451545.0 + 36525 gives 1.0.
        return (jd - 2451545.0) / 36525
    }

    @JvmStatic
    fun evaluateCubic(A: Double, B: Double, C: Double, D: Double, Z: Double): Double {
        return ((A * Z + B) * Z + C) * Z + D
    }

    @JvmStatic
    fun normalizeDegrees(angle: Double): Double {
        // Worked example: -30 becomes -0.0833, minus floor (-1) gives 0.9167, and that times 360
        // gives 330.
        var newAngle: Double = angle
        newAngle /= 360.0
        newAngle -= floor(newAngle)
        return (360.0 * newAngle).let {
            if (it < 0) {
                it + 360.0
            } else {
                it
            }
        }
    }

    @JvmStatic
    fun sqrtCoefficient(index: Int): Double {
        // For example, index 4 gives 2.0 * 0.0347 = 0.0694.
        return (sqrt(index.toDouble()) * 0.0347)
    }

    /**
     * Finds a root of [moonPhase] between [X0] and [X1] with the Illinois variant of
     * the false position method; [success] receives whether [epsilon] was reached.
     */
    @JvmStatic
    fun solveMoonPhase(moonPhase: Evaluate, X0: Double, X1: Double, dT: Double, epsilon: Double, success: BooleanArray, mode: Int): Double {
        var xA = X0
        var xB = X1
        var yA = moonPhase.eval(xA, dT, mode)
        var yB = moonPhase.eval(xB, dT, mode)
        success[0] = false
        // Without a sign change between X0 and X1, the method returns X0 and success[0] stays
        // false. success must therefore hold at least one element.
        if (!((yA * yB) < 0)) {
            return xA
        }
        var i = 0
        var result: Double
        do {
            // Secant point through the two current bracket points (xA, yA) and (xB, yB).
            val x0 = xB - yB / ((yB - yA) / (xB - xA))
            val y0 = moonPhase.eval(x0, dT, mode)
            // When y0 and yB differ in sign, or y0 is zero, the old B becomes the new A, which
            // keeps the root bracketed. Otherwise yA is scaled by yB/(yB + y0), so the stuck
            // endpoint does not stall convergence.
            if ((y0 * yB) <= 0) {
                xA = xB
                yA = yB
            } else {
                yA = yA * yB / (yB + y0)
            }
            // Keeps whichever of xA and x0 has the smaller absolute function value.
            result = if (Math.abs(yA) < Math.abs(y0)) xA else x0
            success[0] = (Math.abs(x0 - xA) <= epsilon)
            i++
            yB = y0
            xB = x0
        } while (!success[0] && i < 30)

        return result
    }

    /**
     * Each of getFirst through getTenth returns its constant, so the values run 0 through 9 in
     * order.
     */
    @JvmStatic
    fun getFirst(): Int {
        return FIRST
    }
    @JvmStatic
    fun getSecond(): Int {
        return SECOND
    }
    @JvmStatic
    fun getThird(): Int {
        return THIRD
    }
    @JvmStatic
    fun getFourth(): Int {
        return FOURTH
    }
    @JvmStatic
    fun getFifth(): Int {
        return FIFTH
    }

    @JvmStatic
    fun getSixth(): Int {
        return SIXTH
    }

    @JvmStatic
    fun getSeventh(): Int {
        return SEVENTH
    }
    @JvmStatic
    fun getEighth(): Int {
        return EIGHTH
    }
    @JvmStatic
    fun getNinth(): Int {
        return NINTH
    }
    @JvmStatic
    fun getTenth(): Int {
        return TENTH
    }

    /**
     * Formats a time-of-day millis value as "hh:mm a" when the system time format
     * uses AM/PM, otherwise as "kk:mm" with midnight written as "00:" instead of "24:".
     */
    @JvmStatic
    fun formatTimeOfDay(millis: Long, context: Context): String {
        val base = android.text.format.DateFormat.getTimeFormat(context) as SimpleDateFormat
        // The presence of the "a" (AM/PM marker) in the system pattern decides between 12-hour and
        // 24-hour output. Locale.ENGLISH fixes the marker text as AM/PM.
        val pattern = if (base.toLocalizedPattern().contains("a")) "hh:mm a" else "kk:mm"
        // The "kk" pattern writes midnight as hour 24, and the replace turns "24:00" into "00:00".
        return SimpleDateFormat(pattern, Locale.ENGLISH).format(Date(millis)).replace("24:", "00:")
    }
}
