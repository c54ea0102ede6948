/*
 * Computes one day's ten prayer-related times for a site, as hours counted from the given Julian
 * day, and turns them into calendars. All the work happens in the constructor. It picks a
 * per-method table of minute offsets and twilight angles, then runs the solver. Date tables, an
 * optional night-length cap and the chosen high-latitude estimation methods can then replace the
 * Fajr and Isha slots. It keeps unadjusted copies of three slots and finally adds the user's and
 * the method's minute offsets. The times, altTimes, timeDiff and nightLength fields are shared
 * scratch state between these steps. App preferences are read through MainActivity.STATE, so they
 * must be available before construction.
 */
package app.astro;

import android.content.SharedPreferences;

import com.ixranix.khaledhabbachi.qibla.MainActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;

/**
 * Immutable after construction: getCalendars only reads the times array that the constructor
 * filled.
 */
public final class PrayerCalculator implements Constants {
   /**
    * Base day for every slot; getCalendars adds each slot's hours divided by 24 to it.
    */
   private final double julianDay;

   private final int timesCount;

   private final int dayCount;

   /**
    * Ten hour values indexed by the AstroUtils slot getters. Estimation branches and offsets
    * rewrite slots in place, so the order of steps decides each final value.
    */
   private double[] times;

   /**
    * Scratch result of the fallback solver runs; each run overwrites the whole array, but only one
    * slot is copied back into times.
    */
   private double[] altTimes;

   /**
    * Two flags, one for the Fajr estimation and one (index 1) for the Isha estimation. Each is
    * OR-ed with the missing flag before a fallback runs.
    */
   private final boolean needsUpdate[];

   private SolarCalculator solver;

   /**
    * Nine or ten floats from countryOffsets: indices 0 to 6 are minute offsets per slot, 7 and 8
    * are the Fajr and Isha angles, and an optional index 9 enables the night-length cap.
    */
   private float[] offsets;

   private final boolean skipRounding;

   /**
    * Seven per-slot minute adjustments, either from preferences or all zero.
    */
   private int[] adjustments;

   /**
    * Maghrib minus sunrise in hours, rewritten by the night-cap and estimation branches before
    * they use it.
    */
   private double timeDiff;

   /**
    * 24 minus timeDiff, i.e. the hours from Maghrib to the next sunrise; written in the same
    * expressions as timeDiff.
    */
   private double nightLength;

   /**
    * The steps must run in this order: offsets before the solver, base times before the date
    * tables and the night cap, and the cap before the missing flags. Fajr estimation comes before
    * Isha so that the third-of-night-to-Fajr rule sees the final Fajr, and the copies are taken
    * before any minute offsets.
    */
   public PrayerCalculator(final double julianDay, final Site loc, final byte offsetMethod, final byte[] estMethod, final boolean useAdjustements) {
      super();
      Intrinsics.checkNotNullParameter(loc, "loc");
      Intrinsics.checkNotNullParameter(estMethod, "estMethod");
      this.julianDay = julianDay;
      this.timesCount = 10;
      this.dayCount = 1;
      this.times = new double[10];
      this.altTimes = new double[10];
      this.needsUpdate = new boolean[2];
      this.solver = new SolarCalculator();
      // Must run before the solver call, which reads the angles from indices 7 and 8. Any method
      // code without a case falls to the default table, including negative bytes widened to int.
      this.offsets = this.countryOffsets(offsetMethod);
      double latitude = loc.getLatitude();
      double longitude = loc.getLongitude();
      double timeZone = loc.getTimeZone();
      short temperature = loc.getTemperature();
      short pressure = loc.getPressure();
      short altitude = loc.getAltitude();
      float fajrAngle = this.offsets[7];
      float ishaAngle = this.offsets[8];
      final boolean[] needsUpdate = this.needsUpdate;

      // The result replaces the array allocated above, so later steps rely on the solver returning
      // at least as many slots as the getters index.
      this.times = this.solver.calculateTimes(julianDay, latitude, longitude, timeZone, temperature, pressure, altitude, fajrAngle, ishaAngle);

      // Feeds the month/day lookups in ishaDelayByDate and fajrLeadByDate.
      GregorianCalendar calendar = AstroUtils.julianDayToGregorian(julianDay);
      calendar.get(Calendar.DAY_OF_WEEK);
      SharedPreferences preferences = MainActivity.STATE.getAppPreferences();
      Intrinsics.checkNotNull(preferences);
      String hijriSetting = preferences.getString("hijri_calendar", "0");
      // parseInt throws NumberFormatException for a non-numeric setting, and the byte cast wraps
      // values outside -128..127; for example, "200" becomes -56.
      Byte hijriCorrection = hijriSetting == null ? null : (byte) Integer.parseInt(hijriSetting);
      Intrinsics.checkNotNull(hijriCorrection);
      // Day shift added to the Julian day before the lunar month is derived. For example, a
      // setting of "1" looks up the month one day later.
      final double hrCorrectFactor = hijriCorrection.byteValue();

      // Only the month is used, to choose the 2.0 h or 1.5 h fixed Isha delay below.
      final int hijriMonth = (new LunarDate(
              julianDay + hrCorrectFactor,
              loc.getTimeZone(),
              17.0)).getMonth();

      // Three cases on the Isha angle. Zero uses a fixed delay, and a positive value uses the date
      // table. A negative value, as in most method tables, keeps the solver's value.
      if (this.offsets[8] == 0.0) {
         // no Isha angle: fixed delay after Maghrib, longer in month 9
         final double ishaDelay = (hijriMonth == 9) ? 2.0 : 1.5;
         this.times[AstroUtils.getSeventh()] = this.times[AstroUtils.getSixth()] + ishaDelay;
      } else if (this.offsets[8] > 0.0) {
         // For example, on February 10 the table gives 94 minutes, so Isha becomes Maghrib plus
         // about 1.567 h.
         this.times[AstroUtils.getSeventh()] = this.times[AstroUtils.getSixth()] + this.ishaDelayByDate(calendar);
      }

      // A positive Fajr angle, as in methods 1 and 11, swaps the solver's Fajr for a date-table
      // lead before sunrise.
      if (this.offsets[7] > 0.0) {
         // For example, on June 15 the table gives 124 minutes, so Fajr becomes sunrise minus
         // about 2.067 h.
         this.times[AstroUtils.getFirst()] = this.times[AstroUtils.getSecond()] - this.fajrLeadByDate(calendar);
      }

      // Only a table with a tenth element equal to 1.0, which here is method 24, turns on the cap
      // on how far Fajr and Isha may sit from sunrise and Maghrib.
      if (this.offsets.length > 9 && this.offsets[9] == 1.0F) {
         // The cap is 14% of the night. With sunrise 5.0 and Maghrib 21.0, timeDiff is 16,
         // nightLength is 8 and the limit is 1.12 h. It also leaves timeDiff and nightLength set
         // for later branches.
         final double nightLimit = (this.nightLength = 24.0 - (this.timeDiff = this.times[AstroUtils.getSixth()] - this.times[AstroUtils.getSecond()])) * 0.14;
         // Continuing the example, a Fajr 1.5 h before sunrise exceeds 1.12 h and is replaced by a
         // fixed lead of 1.3701000768020914 h.
         if (this.times[AstroUtils.getSecond()] - this.times[AstroUtils.getFirst()] > nightLimit) {
            this.times[AstroUtils.getFirst()] = this.times[AstroUtils.getSecond()] - 1.3701000768020914;
         }

         // The same cap is applied symmetrically to the Isha delay after Maghrib.
         if (this.times[AstroUtils.getSeventh()] - this.times[AstroUtils.getSixth()] > nightLimit) {
            this.times[AstroUtils.getSeventh()] = this.times[AstroUtils.getSixth()] + 1.3701000768020914;
         }
      }

      // true where a time could not be computed
      final boolean[] missing = new boolean[] {
         ((this.times[AstroUtils.getFirst()] == 0.0) ? 0 : 1) == 0,
         ((this.times[AstroUtils.getSecond()] == 0.0) ? 0 : 1) == 0,
         ((this.times[AstroUtils.getThird()] == 0.0) ? 0 : 1) == 0,
         ((this.times[AstroUtils.getFourth()] == 0.0) ? 0 : 1) == 0,
         ((this.times[AstroUtils.getFifth()] == 0.0) ? 0 : 1) == 0,
         ((this.times[AstroUtils.getSixth()] == 0.0) ? 0 : 1) == 0,
         ((this.times[AstroUtils.getSeventh()] == 0.0) ? 0 : 1) == 0
      };
      // One day subtracted from the start-of-year-plus-offset day in both nearest-good-day
      // branches.
      double span = 1.0;

      // needsUpdate has two elements, so the Fajr getter used as its index must be 0 or 1.
      needsUpdate[AstroUtils.getFirst()] = false;

      needsUpdate[1] = false;
      this.skipRounding = false;

      // The first estMethod byte selects the Fajr fallback and the second selects the Isha
      // fallback, so estMethod needs at least two elements.
      final byte fajrMethod = estMethod[AstroUtils.getFirst()];
      final Constants.Companion methods = Constants.Companion;
      if (fajrMethod != methods.getEstimationNone()) {
         if (fajrMethod == methods.getEstimationFixedLatitude()) {
            // missing was filled before any fallback ran, so a fallback only replaces a time the
            // solver returned as exactly 0.0. A computed time of exactly midnight counts as
            // missing too. Both flags were set to false above, so in practice missing alone
            // decides.
            if (needsUpdate[AstroUtils.getFirst()] | missing[AstroUtils.getFirst()]) {
               // The solver runs again at the fixed reference latitude while keeping the site's
               // longitude, zone, temperature, pressure and altitude. Only the Fajr slot is copied
               // back.
               this.altTimes = this.solver.calculateTimes(julianDay, this.getFixedLatitude(), loc.getLongitude(), loc.getTimeZone(), loc.getTemperature(), loc.getPressure(), loc.getAltitude(), this.offsets[7], this.offsets[8]);

               this.times[AstroUtils.getFirst()] = this.altTimes[AstroUtils.getFirst()];
            }
         } else if (fajrMethod == methods.getEstimationNearestGoodDay()) {
            if (needsUpdate[AstroUtils.getFirst()] | missing[AstroUtils.getFirst()]) {
               // The day is January 1 of the same year plus a latitude- and angle-dependent day
               // count, minus span. The solver runs at the site for that day and only its Fajr is
               // kept.
               final double shiftedDay = this.startOfYear(julianDay)
                  + this.twilightOffset(loc.getLatitude(), this.offsets[7])
                  - span;
               this.altTimes = this.solver.calculateTimes(shiftedDay, loc.getLatitude(), loc.getLongitude(), loc.getTimeZone(), loc.getTemperature(), loc.getPressure(), loc.getAltitude(), this.offsets[7], this.offsets[8]);

               this.times[AstroUtils.getFirst()] = this.altTimes[AstroUtils.getFirst()];
            }
         } else if (fajrMethod == methods.getEstimationNightThird()) {
            if (needsUpdate[AstroUtils.getFirst()] | missing[AstroUtils.getFirst()]) {
               // With sunrise 4.0 and Maghrib 21.0, timeDiff is 17 and nightLength is 7. Fajr
               // becomes 4.0 minus 7/3, which is about 1.667.
               this.nightLength = 24.0 - (this.timeDiff = this.times[AstroUtils.getSixth()] - this.times[AstroUtils.getSecond()]);
               this.times[AstroUtils.getFirst()] =
                       this.times[AstroUtils.getSecond()] - this.nightLength / 3.0;
            }
         } else if (fajrMethod == methods.getEstimationDayThird()) {
            if (needsUpdate[AstroUtils.getFirst()] | missing[AstroUtils.getFirst()]) {
               // This uses the daylight length instead of the night. With the same 17 h day, Fajr
               // becomes 4.0 minus 17/3, which is about -1.667, a negative hour that getCalendars
               // places on the previous day.
               this.timeDiff = this.times[AstroUtils.getSixth()] - this.times[AstroUtils.getSecond()];
               this.times[AstroUtils.getFirst()] =
                       this.times[AstroUtils.getSecond()] - this.timeDiff / 3.0;
            }
         } else if (fajrMethod == methods.getEstimationNightSeventh()) {
            if (needsUpdate[AstroUtils.getFirst()] | missing[AstroUtils.getFirst()]) {
               // A seventh of the night. A 7 h night puts Fajr 1.0 h before sunrise.
               this.nightLength = 24.0 - (this.timeDiff = this.times[AstroUtils.getSixth()] - this.times[AstroUtils.getSecond()]);
               this.times[AstroUtils.getFirst()] =
                       this.times[AstroUtils.getSecond()] - this.nightLength / 7.0;
            }
         } else if (fajrMethod == methods.getEstimationDaySeventh()) {
            if (needsUpdate[AstroUtils.getFirst()] | missing[AstroUtils.getFirst()]) {
               // A seventh of the daylight. A 14 h day puts Fajr 2.0 h before sunrise.
               this.timeDiff = this.times[AstroUtils.getSixth()] - this.times[AstroUtils.getSecond()];
               this.times[AstroUtils.getFirst()] =
                       this.times[AstroUtils.getSecond()] - this.timeDiff / 7.0;
            }
         } else if (fajrMethod == methods.getEstimationNightHalf()) {
            if (needsUpdate[AstroUtils.getFirst()] | missing[AstroUtils.getFirst()]) {
               // Half the night. With sunrise 6.0 and Maghrib 18.0 the night is 12 h, so Fajr
               // lands at 0.0. That is the same value the missing check treats as not computed.
               this.nightLength = 24.0 - (this.timeDiff = this.times[AstroUtils.getSixth()] - this.times[AstroUtils.getSecond()]);
               this.times[AstroUtils.getFirst()] =
                       this.times[AstroUtils.getSecond()] - this.nightLength / 2.0;
            }
         } else if (fajrMethod == methods.getEstimationFixedMinutes() && needsUpdate[AstroUtils.getFirst()] | missing[AstroUtils.getFirst()]) {
            // fixedOffsetHours() is already in hours and is used without conversion, so Fajr lands
            // 1.0 h before sunrise.
            this.times[AstroUtils.getFirst()] =
                    this.times[AstroUtils.getSecond()] - this.fixedOffsetHours();
         }
      }

      // The Isha branches mirror the Fajr ones, adding to Maghrib instead of subtracting from
      // sunrise. The extra third-of-night-to-Fajr branch uses the Fajr slot already settled above.
      // With Maghrib 21.0 and Fajr 3.0, (24 - 21 + 3) / 3 = 2, so Isha becomes 23.0.
      final byte ishaMethod = estMethod[1];
      if (ishaMethod != methods.getEstimationNone()) {
         if (ishaMethod == methods.getEstimationFixedLatitude()) {
            if (needsUpdate[1] | missing[AstroUtils.getSeventh()]) {
               // Same fixed-latitude rerun as for Fajr, but only the Isha slot is copied back.
               this.altTimes = this.solver.calculateTimes(julianDay, this.getFixedLatitude(), loc.getLongitude(), loc.getTimeZone(), loc.getTemperature(), loc.getPressure(), loc.getAltitude(), this.offsets[7], this.offsets[8]);

               this.times[AstroUtils.getSeventh()] = this.altTimes[AstroUtils.getSeventh()];
            }
         } else if (ishaMethod == methods.getEstimationNearestGoodDay()) {
            if (needsUpdate[1] | missing[AstroUtils.getSeventh()]) {
               // Uses the Isha angle instead of the Fajr angle for the day-count offset, so the
               // two slots can come from different shifted days.
               final double shiftedDay = this.startOfYear(julianDay)
                  + this.twilightOffset(loc.getLatitude(), this.offsets[8])
                  - span;
               this.altTimes = this.solver.calculateTimes(shiftedDay, loc.getLatitude(), loc.getLongitude(), loc.getTimeZone(), loc.getTemperature(), loc.getPressure(), loc.getAltitude(), this.offsets[7], this.offsets[8]);

               this.times[AstroUtils.getSeventh()] = this.altTimes[AstroUtils.getSeventh()];
            }
         } else if (ishaMethod == methods.getEstimationNightThird()) {
            if (needsUpdate[1] | missing[AstroUtils.getSeventh()]) {
               // With Maghrib 21.0 and sunrise 4.0, the night is 7 h, so Isha becomes 21.0 plus
               // 7/3, which is about 23.333.
               double dayPortion = (this.timeDiff = this.times[AstroUtils.getSixth()] - this.times[AstroUtils.getSecond()]);
               this.nightLength = 24.0 - dayPortion;
               this.times[AstroUtils.getSeventh()] =
                       this.times[AstroUtils.getSixth()] + this.nightLength / 3.0;
            }
         } else if (ishaMethod == methods.getEstimationDayThird()) {
            if (needsUpdate[1] | missing[AstroUtils.getSeventh()]) {
               // A third of the daylight. A 12 h day puts Isha 4.0 h after Maghrib.
               this.timeDiff = this.times[AstroUtils.getSixth()] - this.times[AstroUtils.getSecond()];
               this.times[AstroUtils.getSeventh()] =
                       this.times[AstroUtils.getSixth()] + this.timeDiff / 3.0;
            }
         } else if (ishaMethod == methods.getEstimationNightSeventh()) {
            if (needsUpdate[1] | missing[AstroUtils.getSeventh()]) {
               // A seventh of the night after Maghrib. A 7 h night gives a 1.0 h delay.
               this.nightLength = 24.0 - (this.timeDiff = this.times[AstroUtils.getSixth()] - this.times[AstroUtils.getSecond()]);
               this.times[AstroUtils.getSeventh()] =
                       this.times[AstroUtils.getSixth()] + this.nightLength / 7.0;
            }
         } else if (ishaMethod == methods.getEstimationDaySeventh()) {
            if (needsUpdate[1] | missing[AstroUtils.getSeventh()]) {
               // A seventh of the daylight after Maghrib. A 14 h day gives a 2.0 h delay.
               this.timeDiff = this.times[AstroUtils.getSixth()] - this.times[AstroUtils.getSecond()];
               this.times[AstroUtils.getSeventh()] =
                       this.times[AstroUtils.getSixth()] + this.timeDiff / 7.0;
            }
         } else if (ishaMethod == methods.getEstimationNightHalf()) {
            if (needsUpdate[1] | missing[AstroUtils.getSeventh()]) {
               // Half the night after Maghrib. Sums past 24.0 are not wrapped, and getCalendars
               // carries them into the next day.
               this.nightLength = 24.0 - (this.timeDiff = this.times[AstroUtils.getSixth()] - this.times[AstroUtils.getSecond()]);
               this.times[AstroUtils.getSeventh()] =
                       this.times[AstroUtils.getSixth()] + this.nightLength / 2.0;
            }
         } else if (ishaMethod == methods.getEstimationFixedMinutes()) {
            if (needsUpdate[1] | missing[AstroUtils.getSeventh()]) {
               // Adds the same 1.0 h fixed offset that the Fajr branch subtracts.
               this.times[AstroUtils.getSeventh()] = this.times[AstroUtils.getSixth()] + this.fixedOffsetHours();
            }
         } else if (ishaMethod == methods.getEstimationThirdOfNightToFajr() && needsUpdate[1] | missing[AstroUtils.getSeventh()]) {
            // a third of the span from Maghrib to the next Fajr
            this.times[AstroUtils.getSeventh()] = this.times[AstroUtils.getSixth()] + (24.0 - this.times[AstroUtils.getSixth()] + this.times[AstroUtils.getFirst()]) / 3.0;
         }
      }

      // Both sources give seven minute values; the slot getters index into them, so each of the
      // first seven getters must be within 0..6.
      this.adjustments = useAdjustements ? this.loadAdjustments() : new int[] {0, 0, 0, 0, 0, 0, 0};

      // Copies of the sunrise, third and Maghrib slots are taken before the minute offsets below,
      // so those copies keep the unadjusted values.
      this.times[AstroUtils.getEighth()] = this.times[AstroUtils.getSecond()];
      this.times[AstroUtils.getNinth()] = this.times[AstroUtils.getThird()];
      this.times[AstroUtils.getTenth()] = this.times[AstroUtils.getSixth()];

      // user adjustments and method offsets are both in minutes
      this.times[AstroUtils.getFirst()] = this.times[AstroUtils.getFirst()] + (double)this.adjustments[AstroUtils.getFirst()] / (double)60;
      // Minutes become hours by dividing by 60. For example, method 24's -8 moves this slot 8/60
      // h, about 0.133 h, earlier. The user adjustment and the method offset simply add.
      this.times[AstroUtils.getFirst()] = this.times[AstroUtils.getFirst()] + (double)this.offsets[AstroUtils.getFirst()] / 60.0;

      this.times[AstroUtils.getSecond()] = this.times[AstroUtils.getSecond()] + (double)this.adjustments[AstroUtils.getSecond()] / (double)60;
      // Fractional table values stay fractional. A 1.5 minute offset adds 0.025 h.
      this.times[AstroUtils.getSecond()] = this.times[AstroUtils.getSecond()] + (double)this.offsets[AstroUtils.getSecond()] / 60.0;

      this.times[AstroUtils.getThird()] = this.times[AstroUtils.getThird()] + (double)this.adjustments[AstroUtils.getThird()] / (double)60;
      // For example, method 3 adds 4 minutes here, which is about 0.0667 h.
      this.times[AstroUtils.getThird()] = this.times[AstroUtils.getThird()] + (double)this.offsets[AstroUtils.getThird()] / 60.0;

      this.times[AstroUtils.getFourth()] = this.times[AstroUtils.getFourth()] + (double)this.adjustments[AstroUtils.getFourth()] / (double)60;
      this.times[AstroUtils.getFourth()] = this.times[AstroUtils.getFourth()] + (double)this.offsets[AstroUtils.getFourth()] / 60.0;

      this.times[AstroUtils.getFifth()] = this.times[AstroUtils.getFifth()] + (double)this.adjustments[AstroUtils.getFifth()] / (double)60;
      this.times[AstroUtils.getFifth()] = this.times[AstroUtils.getFifth()] + (double)this.offsets[AstroUtils.getFifth()] / 60.0;

      this.times[AstroUtils.getSixth()] = this.times[AstroUtils.getSixth()] + (double)this.adjustments[AstroUtils.getSixth()] / (double)60;
      this.times[AstroUtils.getSixth()] = this.times[AstroUtils.getSixth()] + (double)this.offsets[AstroUtils.getSixth()] / 60.0;

      this.times[AstroUtils.getSeventh()] = this.times[AstroUtils.getSeventh()] + (double)this.adjustments[AstroUtils.getSeventh()] / (double)60;
      // The three copied slots receive no offsets, so they stay as they were before this block.
      this.times[AstroUtils.getSeventh()] = this.times[AstroUtils.getSeventh()] + (double)this.offsets[AstroUtils.getSeventh()] / 60.0;
   }

   /**
    * Shorthand that always enables adjustments, which loadAdjustments can still turn into zeros
    * via its preference.
    */
   public PrayerCalculator(double julianDay, Site loc, byte offsetMethod, byte[] estMethod) {
      this(julianDay, loc, offsetMethod, estMethod, true);
   }

   // Kotlin default-argument constructor; bit 16 of the mask selects the default for useAdjustements
   public PrayerCalculator(double julianDay, Site loc, byte offsetMethod, byte[] estMethod, boolean useAdjustements, int mask, DefaultConstructorMarker marker) {
      // When bit 16 is clear, the caller's flag is passed on unchanged.
      this(julianDay, loc, offsetMethod, estMethod, (mask & 16) != 0 ? true : useAdjustements);
   }

   // reference latitude used by the fixed-latitude estimation
   public final double getFixedLatitude() {
      // Replaces only the latitude in the fixed-latitude fallback runs; every other solver input
      // stays the site's own.
      return 48.5;
   }

   // Isha delay after Maghrib by month (0-based) and day range, in minutes
   private final double ishaDelayByDate(GregorianCalendar calendar) {
      // Entries are keyed by 0-based Calendar.MONTH and an inclusive day range, and the value is
      // in minutes. The table is rebuilt on every call.
      final Pair<Pair<Integer, IntRange>, Integer>[] offsets = new Pair[97];
      offsets[0] = TuplesKt.to(TuplesKt.to(0, new IntRange(1, 31)), 100);
      offsets[1] = TuplesKt.to(TuplesKt.to(1, new IntRange(1, 2)), 98);
      offsets[2] = TuplesKt.to(TuplesKt.to(1, new IntRange(3, 4)), 97);
      offsets[3] = TuplesKt.to(TuplesKt.to(1, new IntRange(5, 6)), 96);
      offsets[4] = TuplesKt.to(TuplesKt.to(1, new IntRange(7, 8)), 95);
      offsets[5] = TuplesKt.to(TuplesKt.to(1, new IntRange(9, 12)), 94);
      offsets[6] = TuplesKt.to(TuplesKt.to(1, new IntRange(13, 16)), 93);
      offsets[7] = TuplesKt.to(TuplesKt.to(1, new IntRange(17, 20)), 92);
      offsets[8] = TuplesKt.to(TuplesKt.to(1, new IntRange(21, 24)), 91);
      offsets[9] = TuplesKt.to(TuplesKt.to(1, new IntRange(25, 28)), 90);
      offsets[10] = TuplesKt.to(TuplesKt.to(1, new IntRange(29, 31)), 89);
      offsets[11] = TuplesKt.to(TuplesKt.to(2, new IntRange(1, 2)), 89);
      offsets[12] = TuplesKt.to(TuplesKt.to(2, new IntRange(3, 4)), 88);
      offsets[13] = TuplesKt.to(TuplesKt.to(2, new IntRange(5, 6)), 87);
      offsets[14] = TuplesKt.to(TuplesKt.to(2, new IntRange(7, 8)), 86);
      offsets[15] = TuplesKt.to(TuplesKt.to(2, new IntRange(9, 12)), 85);
      offsets[16] = TuplesKt.to(TuplesKt.to(2, new IntRange(13, 16)), 84);
      offsets[17] = TuplesKt.to(TuplesKt.to(2, new IntRange(17, 20)), 83);
      offsets[18] = TuplesKt.to(TuplesKt.to(2, new IntRange(21, 24)), 82);
      offsets[19] = TuplesKt.to(TuplesKt.to(2, new IntRange(25, 28)), 81);
      offsets[20] = TuplesKt.to(TuplesKt.to(2, new IntRange(29, 31)), 80);
      offsets[21] = TuplesKt.to(TuplesKt.to(3, new IntRange(1, 2)), 80);
      offsets[22] = TuplesKt.to(TuplesKt.to(3, new IntRange(3, 8)), 79);
      offsets[23] = TuplesKt.to(TuplesKt.to(3, new IntRange(9, 16)), 78);
      offsets[24] = TuplesKt.to(TuplesKt.to(3, new IntRange(17, 22)), 77);
      offsets[25] = TuplesKt.to(TuplesKt.to(3, new IntRange(23, 25)), 76);
      offsets[26] = TuplesKt.to(TuplesKt.to(3, new IntRange(26, 28)), 75);
      offsets[27] = TuplesKt.to(TuplesKt.to(3, new IntRange(29, 30)), 73);
      offsets[28] = TuplesKt.to(TuplesKt.to(3, new IntRange(31, 31)), 70);
      offsets[29] = TuplesKt.to(TuplesKt.to(4, new IntRange(1, 1)), 68);
      offsets[30] = TuplesKt.to(TuplesKt.to(4, new IntRange(2, 3)), 65);
      offsets[31] = TuplesKt.to(TuplesKt.to(4, new IntRange(4, 6)), 60);
      offsets[32] = TuplesKt.to(TuplesKt.to(4, new IntRange(7, 8)), 65);
      offsets[33] = TuplesKt.to(TuplesKt.to(4, new IntRange(9, 10)), 68);
      offsets[34] = TuplesKt.to(TuplesKt.to(4, new IntRange(11, 12)), 70);
      offsets[35] = TuplesKt.to(TuplesKt.to(4, new IntRange(13, 15)), 73);
      offsets[36] = TuplesKt.to(TuplesKt.to(4, new IntRange(16, 18)), 74);
      offsets[37] = TuplesKt.to(TuplesKt.to(4, new IntRange(19, 21)), 75);
      offsets[38] = TuplesKt.to(TuplesKt.to(4, new IntRange(22, 24)), 76);
      offsets[39] = TuplesKt.to(TuplesKt.to(4, new IntRange(25, 27)), 77);
      offsets[40] = TuplesKt.to(TuplesKt.to(4, new IntRange(28, 30)), 78);
      offsets[41] = TuplesKt.to(TuplesKt.to(4, new IntRange(31, 31)), 79);
      offsets[42] = TuplesKt.to(TuplesKt.to(5, new IntRange(1, 1)), 79);
      offsets[43] = TuplesKt.to(TuplesKt.to(5, new IntRange(2, 4)), 80);
      offsets[44] = TuplesKt.to(TuplesKt.to(5, new IntRange(5, 8)), 81);
      offsets[45] = TuplesKt.to(TuplesKt.to(5, new IntRange(9, 10)), 82);
      offsets[46] = TuplesKt.to(TuplesKt.to(5, new IntRange(11, 12)), 83);
      offsets[47] = TuplesKt.to(TuplesKt.to(5, new IntRange(13, 15)), 84);
      offsets[48] = TuplesKt.to(TuplesKt.to(5, new IntRange(16, 17)), 83);
      offsets[49] = TuplesKt.to(TuplesKt.to(5, new IntRange(18, 20)), 82);
      offsets[50] = TuplesKt.to(TuplesKt.to(5, new IntRange(21, 21)), 81);
      offsets[51] = TuplesKt.to(TuplesKt.to(5, new IntRange(22, 23)), 80);
      offsets[52] = TuplesKt.to(TuplesKt.to(5, new IntRange(24, 26)), 79);
      offsets[53] = TuplesKt.to(TuplesKt.to(5, new IntRange(27, 28)), 78);
      offsets[54] = TuplesKt.to(TuplesKt.to(5, new IntRange(29, 29)), 77);
      offsets[55] = TuplesKt.to(TuplesKt.to(5, new IntRange(30, 31)), 76);
      offsets[56] = TuplesKt.to(TuplesKt.to(6, new IntRange(1, 3)), 75);
      offsets[57] = TuplesKt.to(TuplesKt.to(6, new IntRange(4, 6)), 74);
      offsets[58] = TuplesKt.to(TuplesKt.to(6, new IntRange(7, 9)), 73);
      offsets[59] = TuplesKt.to(TuplesKt.to(6, new IntRange(10, 12)), 72);
      offsets[60] = TuplesKt.to(TuplesKt.to(6, new IntRange(13, 15)), 71);
      offsets[61] = TuplesKt.to(TuplesKt.to(6, new IntRange(16, 18)), 70);
      offsets[62] = TuplesKt.to(TuplesKt.to(6, new IntRange(19, 21)), 69);
      offsets[63] = TuplesKt.to(TuplesKt.to(6, new IntRange(22, 24)), 68);
      offsets[64] = TuplesKt.to(TuplesKt.to(6, new IntRange(25, 27)), 67);
      offsets[65] = TuplesKt.to(TuplesKt.to(6, new IntRange(28, 31)), 66);
      offsets[66] = TuplesKt.to(TuplesKt.to(7, new IntRange(1, 5)), 67);
      offsets[67] = TuplesKt.to(TuplesKt.to(7, new IntRange(6, 10)), 68);
      offsets[68] = TuplesKt.to(TuplesKt.to(7, new IntRange(11, 15)), 69);
      offsets[69] = TuplesKt.to(TuplesKt.to(7, new IntRange(16, 20)), 70);
      offsets[70] = TuplesKt.to(TuplesKt.to(7, new IntRange(21, 24)), 71);
      offsets[71] = TuplesKt.to(TuplesKt.to(7, new IntRange(25, 28)), 72);
      offsets[72] = TuplesKt.to(TuplesKt.to(7, new IntRange(29, 31)), 73);
      offsets[73] = TuplesKt.to(TuplesKt.to(8, new IntRange(1, 3)), 74);
      offsets[74] = TuplesKt.to(TuplesKt.to(8, new IntRange(4, 6)), 75);
      offsets[75] = TuplesKt.to(TuplesKt.to(8, new IntRange(7, 10)), 76);
      offsets[76] = TuplesKt.to(TuplesKt.to(8, new IntRange(11, 14)), 77);
      offsets[77] = TuplesKt.to(TuplesKt.to(8, new IntRange(15, 20)), 78);
      offsets[78] = TuplesKt.to(TuplesKt.to(8, new IntRange(21, 24)), 79);
      offsets[79] = TuplesKt.to(TuplesKt.to(8, new IntRange(25, 31)), 80);
      offsets[80] = TuplesKt.to(TuplesKt.to(9, new IntRange(1, 2)), 81);
      offsets[81] = TuplesKt.to(TuplesKt.to(9, new IntRange(3, 6)), 82);
      offsets[82] = TuplesKt.to(TuplesKt.to(9, new IntRange(7, 12)), 84);
      offsets[83] = TuplesKt.to(TuplesKt.to(9, new IntRange(13, 20)), 86);
      offsets[84] = TuplesKt.to(TuplesKt.to(9, new IntRange(21, 24)), 88);
      offsets[85] = TuplesKt.to(TuplesKt.to(9, new IntRange(25, 31)), 90);
      offsets[86] = TuplesKt.to(TuplesKt.to(10, new IntRange(1, 2)), 91);
      offsets[87] = TuplesKt.to(TuplesKt.to(10, new IntRange(3, 4)), 92);
      offsets[88] = TuplesKt.to(TuplesKt.to(10, new IntRange(5, 6)), 93);
      offsets[89] = TuplesKt.to(TuplesKt.to(10, new IntRange(7, 8)), 94);
      offsets[90] = TuplesKt.to(TuplesKt.to(10, new IntRange(9, 12)), 95);
      offsets[91] = TuplesKt.to(TuplesKt.to(10, new IntRange(13, 16)), 96);
      offsets[92] = TuplesKt.to(TuplesKt.to(10, new IntRange(17, 20)), 97);
      offsets[93] = TuplesKt.to(TuplesKt.to(10, new IntRange(21, 24)), 98);
      offsets[94] = TuplesKt.to(TuplesKt.to(10, new IntRange(25, 28)), 99);
      offsets[95] = TuplesKt.to(TuplesKt.to(10, new IntRange(29, 31)), 100);
      offsets[96] = TuplesKt.to(TuplesKt.to(11, new IntRange(1, 31)), 100);

      // A linear scan where the first matching entry wins, so if ranges overlapped the earlier
      // entry would decide.
      for (Pair<Pair<Integer, IntRange>, Integer> element : offsets)
         if (calendar.get(Calendar.MONTH) == element.getFirst().getFirst()
            && calendar.get(Calendar.DAY_OF_MONTH) >= element.getFirst().getSecond().getFirst()
            && calendar.get(Calendar.DAY_OF_MONTH) <= element.getFirst().getSecond().getLast())
            return element.getSecond().doubleValue() / 60.0;

      // With no match the delay is 0 h, which would put Isha on Maghrib.
      return 0;
   }

   /**
    * Reads seven minute adjustments in slot order 0..6 when the adjust_prayer preference is on,
    * which is its default. The preferences are fetched and null-checked again before each read.
    */
   private final int[] loadAdjustments() {
      final MainActivity.Companion state = MainActivity.STATE;
      SharedPreferences sp = state.getAppPreferences();
      Intrinsics.checkNotNull(sp);
      // With the preference off, the seven values are zeros, the same as passing false for
      // useAdjustements.
      if (sp.getBoolean("adjust_prayer", true)) {
         int[] result = new int[7];
         sp = state.getAppPreferences();
         Intrinsics.checkNotNull(sp);
         result[0] = sp.getInt("keyAdjustFajr", 0);
         sp = state.getAppPreferences();
         Intrinsics.checkNotNull(sp);
         result[1] = sp.getInt("keyAdjustSunrise", 0);
         sp = state.getAppPreferences();
         Intrinsics.checkNotNull(sp);
         result[2] = sp.getInt("keyAdjustDhuhr", 0);
         sp = state.getAppPreferences();
         Intrinsics.checkNotNull(sp);
         result[3] = sp.getInt("keyAdjustAsr", 0);
         sp = state.getAppPreferences();
         Intrinsics.checkNotNull(sp);
         result[4] = sp.getInt("keyAdjustAsr", 0);
         sp = state.getAppPreferences();
         Intrinsics.checkNotNull(sp);
         result[5] = sp.getInt("keyAdjustMaghrib", 0);
         sp = state.getAppPreferences();
         Intrinsics.checkNotNull(sp);
         result[6] = sp.getInt("keyAdjustIshaa", 0);
         return result;
      }
      // Returned when adjustments are disabled in preferences.
      return new int[] {0, 0, 0, 0, 0, 0, 0};
   }

   /**
    * Turns a latitude and a twilight angle into a whole number of days after January 1 for the
    * nearest-good-day fallback.
    */
   private final double twilightOffset(final double latitude, final double angle) {
      final MathUtil math = MathUtil.INSTANCE;
      // The angles in the tables are negative. For latitude 60 and angle -18, 90 - 60 - 18 = 12,
      // and the argument is -12/23.45, about -0.512.
      double sunPosition = -(90.0 - latitude + angle) / 23.45;
      double days = math.acos(sunPosition) * 58.0915542285418;
      // The whole days are floored after taking away 10. A raw value of 100.4 becomes floor(90.4)
      // = 90.
      return Math.floor(days - 10.0);
   }

   /**
    * Returns nine minute/angle values, or ten for method 24. An angle of 0 (methods 2, 3, 5, 25)
    * selects the fixed Isha delay, and a positive angle (methods 1, 11) selects the date tables.
    */
   private final float[] countryOffsets(final int method) {
      final float[] computedOffsets;
      switch (method) {
         case 0:
            computedOffsets = new float[] {0, 0, 0, 0, 0, 0, 0, -15, -15};
            break;
         case 1:
            computedOffsets = new float[] {13, 0, 5, 0, 0, 0, 0, 11, 11};
            break;
         case 2:
            computedOffsets = new float[] {0, 0, 0, 0, 0, 2, 2, -18, 0};
            break;
         case 3:
            computedOffsets = new float[] {0, 0, 4, 5, 5, 2, 2, -18.5f, 0};
            break;
         case 4:
            computedOffsets = new float[] {0, 0, 0, 0, 0, 0, 0, -19.5f, -17.5f};
            break;
         case 5:
            computedOffsets = new float[] {0, 0, 0, 4, 4, 2, 0, -16.5f, 0};
            break;
         case 6:
            computedOffsets = new float[] {0, -1, 1, 0, 0, 3, -5, -15, -15};
            break;
         case 7:
            computedOffsets = new float[] {0, 0, 0, 0, 0, 0, 0, -19.5f, -17.5f};
            break;
         case 8:
            computedOffsets = new float[] {0, 0, 0, 0, 0, 0, 0, -18, -17};
            break;
         case 9:
            computedOffsets = new float[] {-2, -2, 2, 1, 1, 1, 0, -18, -17};
            break;
         case 10:
            computedOffsets = new float[] {0, 0, 0, 0, 0, 0, 0, -17.5f, -15};
            break;
         case 11:
            computedOffsets = new float[] {0, -3, 5.35f, 0.35f, 0.35f, 3, 0, 11, 11};
            break;
         case 12:
            computedOffsets = new float[] {0, 0, 1, 0, 0, 0, 0, -20, -18};
            break;
         case 13:
            computedOffsets = new float[] {0, 0, 0, 0, 0, 3, 0, -18, -17};
            break;
         case 14:
            computedOffsets = new float[] {-1, 0, 7, 0, 0, 1, 1, -18, -18};
            break;
         case 15:
            computedOffsets = new float[] {0, 0, 0, 0, 0, 0, 0, -18, -17.5f};
            break;
         case 16:
            computedOffsets = new float[] {0, 0, 3, 0, 0, 3, 0, -18.3f, -18.1f};
            break;
         case 17:
            computedOffsets = new float[] {-1, -2, 5, 0, 0, 3, 0, -19, -17};
            break;
         case 18:
            computedOffsets = new float[] {0, 0, 5, 5, 5, 5, 1, -18, -18};
            break;
         case 19:
            computedOffsets = new float[] {0, 0, 0, 0, 0, 1, 0, -18.12f, -17.975f};
            break;
         case 20:
            computedOffsets = new float[] {0, -1, 4, 1, 1, 1, 1, -19, -19};
            break;
         case 21:
            computedOffsets = new float[] {0, 0, 0, 0, 0, 0, 0, -18, -17};
            break;
         case 22:
            computedOffsets = new float[] {0, -6, 6, 4, 4, 5, 0, -18, -16.93f};
            break;
         case 23:
            computedOffsets = new float[] {0, 0, 0, 0, 0, 0, 0, -15, -15};
            break;
         case 24:
            // This is the only table with a tenth element; its 1 enables the night-length cap in
            // the constructor.
            computedOffsets = new float[] {-8, 1.5f, 7.3f, 7, 7, 2, 2, -16.9f, -16.9f, 1};
            break;
         case 25:
            computedOffsets = new float[] {0, 0, 0, 0, 0, 0, 0, -18.5f, 0};
            break;
         case 26:
            computedOffsets = new float[] {-5, 0, 5, 0, 0, 4, 5, -12, -12};
            break;
         case 27:
            computedOffsets = new float[] {0, 0, 0, 0, 0, 0, 0, -18, -18};
            break;
         case 28:
            computedOffsets = new float[] {0, 0, 0, 0, 0, 3, 0, -17.7f, -15};
            break;
         default:
            // Used for every code without its own case.
            computedOffsets = new float[] {0, 0, 0, 0, 0, 0, 0, -18, -17};
            break;
      }
      return computedOffsets;
   }

   // Fajr lead before sunrise by month (0-based) and day range, in minutes
   private final double fajrLeadByDate(GregorianCalendar calendar) {
      // Same layout as the Isha table: 0-based month, inclusive day range, minutes. The lead rises
      // to 124 minutes in mid-June and sits at 100 in January and February.
      final Pair<Pair<Integer, IntRange>, Integer>[] offsets = new Pair[96];
      offsets[0] = TuplesKt.to(TuplesKt.to(0, new IntRange(1, 31)), 100);
      offsets[1] = TuplesKt.to(TuplesKt.to(1, new IntRange(1, 31)), 100);
      offsets[2] = TuplesKt.to(TuplesKt.to(2, new IntRange(1, 19)), 100);
      offsets[3] = TuplesKt.to(TuplesKt.to(2, new IntRange(20, 21)), 99);
      offsets[4] = TuplesKt.to(TuplesKt.to(2, new IntRange(22, 25)), 98);
      offsets[5] = TuplesKt.to(TuplesKt.to(2, new IntRange(26, 27)), 97);
      offsets[6] = TuplesKt.to(TuplesKt.to(2, new IntRange(28, 30)), 96);
      offsets[7] = TuplesKt.to(TuplesKt.to(2, new IntRange(31, 31)), 95);
      offsets[8] = TuplesKt.to(TuplesKt.to(3, new IntRange(1, 17)), 95);
      offsets[9] = TuplesKt.to(TuplesKt.to(3, new IntRange(18, 20)), 96);
      offsets[10] = TuplesKt.to(TuplesKt.to(3, new IntRange(21, 23)), 97);
      offsets[11] = TuplesKt.to(TuplesKt.to(3, new IntRange(24, 26)), 98);
      offsets[12] = TuplesKt.to(TuplesKt.to(3, new IntRange(27, 29)), 99);
      offsets[13] = TuplesKt.to(TuplesKt.to(3, new IntRange(30, 31)), 100);
      offsets[14] = TuplesKt.to(TuplesKt.to(4, new IntRange(1, 2)), 101);
      offsets[15] = TuplesKt.to(TuplesKt.to(4, new IntRange(3, 4)), 102);
      offsets[16] = TuplesKt.to(TuplesKt.to(4, new IntRange(5, 6)), 103);
      offsets[17] = TuplesKt.to(TuplesKt.to(4, new IntRange(7, 8)), 104);
      offsets[18] = TuplesKt.to(TuplesKt.to(4, new IntRange(9, 10)), 105);
      offsets[19] = TuplesKt.to(TuplesKt.to(4, new IntRange(11, 12)), 106);
      offsets[20] = TuplesKt.to(TuplesKt.to(4, new IntRange(13, 14)), 107);
      offsets[21] = TuplesKt.to(TuplesKt.to(4, new IntRange(15, 16)), 108);
      offsets[22] = TuplesKt.to(TuplesKt.to(4, new IntRange(17, 18)), 109);
      offsets[23] = TuplesKt.to(TuplesKt.to(4, new IntRange(19, 20)), 110);
      offsets[24] = TuplesKt.to(TuplesKt.to(4, new IntRange(21, 22)), 111);
      offsets[25] = TuplesKt.to(TuplesKt.to(4, new IntRange(23, 23)), 112);
      offsets[26] = TuplesKt.to(TuplesKt.to(4, new IntRange(24, 24)), 113);
      offsets[27] = TuplesKt.to(TuplesKt.to(4, new IntRange(25, 26)), 114);
      offsets[28] = TuplesKt.to(TuplesKt.to(4, new IntRange(27, 28)), 115);
      offsets[29] = TuplesKt.to(TuplesKt.to(4, new IntRange(29, 30)), 116);
      offsets[30] = TuplesKt.to(TuplesKt.to(4, new IntRange(31, 31)), 117);
      offsets[31] = TuplesKt.to(TuplesKt.to(5, new IntRange(1, 1)), 117);
      offsets[32] = TuplesKt.to(TuplesKt.to(5, new IntRange(2, 3)), 118);
      offsets[33] = TuplesKt.to(TuplesKt.to(5, new IntRange(4, 5)), 119);
      offsets[34] = TuplesKt.to(TuplesKt.to(5, new IntRange(6, 7)), 120);
      offsets[35] = TuplesKt.to(TuplesKt.to(5, new IntRange(8, 9)), 121);
      offsets[36] = TuplesKt.to(TuplesKt.to(5, new IntRange(10, 11)), 122);
      offsets[37] = TuplesKt.to(TuplesKt.to(5, new IntRange(12, 12)), 123);
      offsets[38] = TuplesKt.to(TuplesKt.to(5, new IntRange(13, 19)), 124);
      offsets[39] = TuplesKt.to(TuplesKt.to(5, new IntRange(20, 22)), 123);
      offsets[40] = TuplesKt.to(TuplesKt.to(5, new IntRange(23, 25)), 122);
      offsets[41] = TuplesKt.to(TuplesKt.to(5, new IntRange(26, 27)), 121);
      offsets[42] = TuplesKt.to(TuplesKt.to(5, new IntRange(28, 30)), 120);
      offsets[43] = TuplesKt.to(TuplesKt.to(5, new IntRange(31, 31)), 119);
      offsets[44] = TuplesKt.to(TuplesKt.to(6, new IntRange(1, 1)), 119);
      offsets[45] = TuplesKt.to(TuplesKt.to(6, new IntRange(2, 3)), 118);
      offsets[46] = TuplesKt.to(TuplesKt.to(6, new IntRange(4, 6)), 117);
      offsets[47] = TuplesKt.to(TuplesKt.to(6, new IntRange(7, 8)), 116);
      offsets[48] = TuplesKt.to(TuplesKt.to(6, new IntRange(9, 11)), 115);
      offsets[49] = TuplesKt.to(TuplesKt.to(6, new IntRange(12, 13)), 114);
      offsets[50] = TuplesKt.to(TuplesKt.to(6, new IntRange(14, 16)), 113);
      offsets[51] = TuplesKt.to(TuplesKt.to(6, new IntRange(17, 18)), 112);
      offsets[52] = TuplesKt.to(TuplesKt.to(6, new IntRange(19, 21)), 111);
      offsets[53] = TuplesKt.to(TuplesKt.to(6, new IntRange(22, 23)), 110);
      offsets[54] = TuplesKt.to(TuplesKt.to(6, new IntRange(24, 25)), 109);
      offsets[55] = TuplesKt.to(TuplesKt.to(6, new IntRange(26, 27)), 108);
      offsets[56] = TuplesKt.to(TuplesKt.to(6, new IntRange(28, 29)), 107);
      offsets[57] = TuplesKt.to(TuplesKt.to(6, new IntRange(30, 31)), 106);
      offsets[58] = TuplesKt.to(TuplesKt.to(7, new IntRange(1, 2)), 105);
      offsets[59] = TuplesKt.to(TuplesKt.to(7, new IntRange(3, 4)), 104);
      offsets[60] = TuplesKt.to(TuplesKt.to(7, new IntRange(5, 7)), 103);
      offsets[61] = TuplesKt.to(TuplesKt.to(7, new IntRange(8, 10)), 102);
      offsets[62] = TuplesKt.to(TuplesKt.to(7, new IntRange(11, 13)), 101);
      offsets[63] = TuplesKt.to(TuplesKt.to(7, new IntRange(14, 16)), 100);
      offsets[64] = TuplesKt.to(TuplesKt.to(7, new IntRange(17, 19)), 99);
      offsets[65] = TuplesKt.to(TuplesKt.to(7, new IntRange(20, 22)), 98);
      offsets[66] = TuplesKt.to(TuplesKt.to(7, new IntRange(23, 25)), 97);
      offsets[67] = TuplesKt.to(TuplesKt.to(7, new IntRange(26, 28)), 96);
      offsets[68] = TuplesKt.to(TuplesKt.to(7, new IntRange(29, 31)), 95);
      offsets[69] = TuplesKt.to(TuplesKt.to(8, new IntRange(1, 15)), 95);
      offsets[70] = TuplesKt.to(TuplesKt.to(8, new IntRange(16, 18)), 94);
      offsets[71] = TuplesKt.to(TuplesKt.to(8, new IntRange(19, 21)), 93);
      offsets[72] = TuplesKt.to(TuplesKt.to(8, new IntRange(22, 24)), 92);
      offsets[73] = TuplesKt.to(TuplesKt.to(8, new IntRange(25, 27)), 91);
      offsets[74] = TuplesKt.to(TuplesKt.to(8, new IntRange(28, 31)), 90);
      offsets[75] = TuplesKt.to(TuplesKt.to(9, new IntRange(1, 4)), 91);
      offsets[76] = TuplesKt.to(TuplesKt.to(9, new IntRange(5, 7)), 92);
      offsets[77] = TuplesKt.to(TuplesKt.to(9, new IntRange(8, 10)), 93);
      offsets[78] = TuplesKt.to(TuplesKt.to(9, new IntRange(11, 13)), 94);
      offsets[79] = TuplesKt.to(TuplesKt.to(9, new IntRange(14, 16)), 95);
      offsets[80] = TuplesKt.to(TuplesKt.to(9, new IntRange(17, 20)), 96);
      offsets[81] = TuplesKt.to(TuplesKt.to(9, new IntRange(21, 22)), 97);
      offsets[82] = TuplesKt.to(TuplesKt.to(9, new IntRange(23, 25)), 98);
      offsets[83] = TuplesKt.to(TuplesKt.to(9, new IntRange(26, 28)), 99);
      offsets[84] = TuplesKt.to(TuplesKt.to(9, new IntRange(29, 31)), 100);
      offsets[85] = TuplesKt.to(TuplesKt.to(10, new IntRange(1, 3)), 100);
      offsets[86] = TuplesKt.to(TuplesKt.to(10, new IntRange(4, 6)), 101);
      offsets[87] = TuplesKt.to(TuplesKt.to(10, new IntRange(7, 9)), 102);
      offsets[88] = TuplesKt.to(TuplesKt.to(10, new IntRange(10, 12)), 103);
      offsets[89] = TuplesKt.to(TuplesKt.to(10, new IntRange(13, 15)), 104);
      offsets[90] = TuplesKt.to(TuplesKt.to(10, new IntRange(16, 31)), 105);
      offsets[91] = TuplesKt.to(TuplesKt.to(11, new IntRange(1, 15)), 105);
      offsets[92] = TuplesKt.to(TuplesKt.to(11, new IntRange(16, 19)), 104);
      offsets[93] = TuplesKt.to(TuplesKt.to(11, new IntRange(20, 25)), 103);
      offsets[94] = TuplesKt.to(TuplesKt.to(11, new IntRange(26, 28)), 101);
      offsets[95] = TuplesKt.to(TuplesKt.to(11, new IntRange(29, 31)), 100);

      // The first match wins. The result is hours, which the constructor subtracts from sunrise.
      for (Pair<Pair<Integer, IntRange>, Integer> element : offsets)
         if (calendar.get(Calendar.MONTH) == element.getFirst().getFirst()
            && calendar.get(Calendar.DAY_OF_MONTH) >= element.getFirst().getSecond().getFirst()
            && calendar.get(Calendar.DAY_OF_MONTH) <= element.getFirst().getSecond().getLast())
            return element.getSecond().doubleValue() / 60.0;

      // With no match the lead is 0 h, which would put Fajr on sunrise.
      return 0d;
   }

   // Julian day of January 1st of the year containing the given Julian day
   private double startOfYear(final double julianDate) {
      // Element 0 of the field array is taken as the year. Both nearest-good-day branches count
      // their day offset from this value.
      return AstroUtils.toJulianDay(AstroUtils.julianDayToFields(julianDate)[0], 1, 0, 0, 0, 0, 0.0);
   }

   /**
    * Already in hours, so 1.0 means 60 minutes, subtracted from sunrise for Fajr and added to
    * Maghrib for Isha.
    */
   private final double fixedOffsetHours() {
      return 1.0;
   }

   /**
    * Each hour value becomes a fraction of a day added to the base Julian day. For example, 13.5 h
    * adds 0.5625. Negative hours and hours of 24 or more therefore fall on the previous or next
    * day.
    */
   public final GregorianCalendar[] getCalendars() {
      // The calendars array matches the ten-slot times array, so all ten getters must be within
      // 0..9.
      GregorianCalendar[] calendars = new GregorianCalendar[10];
      calendars[AstroUtils.getFirst()] = AstroUtils.julianDayToGregorian(this.julianDay + this.times[AstroUtils.getFirst()] / 24.0);
      calendars[AstroUtils.getSecond()] = AstroUtils.julianDayToGregorian(this.julianDay + this.times[AstroUtils.getSecond()] / 24.0);
      calendars[AstroUtils.getThird()] = AstroUtils.julianDayToGregorian(this.julianDay + this.times[AstroUtils.getThird()] / 24.0);
      calendars[AstroUtils.getFourth()] = AstroUtils.julianDayToGregorian(this.julianDay + this.times[AstroUtils.getFourth()] / 24.0);
      calendars[AstroUtils.getFifth()] = AstroUtils.julianDayToGregorian(this.julianDay + this.times[AstroUtils.getFifth()] / 24.0);
      calendars[AstroUtils.getSixth()] = AstroUtils.julianDayToGregorian(this.julianDay + this.times[AstroUtils.getSixth()] / 24.0);
      calendars[AstroUtils.getSeventh()] = AstroUtils.julianDayToGregorian(this.julianDay + this.times[AstroUtils.getSeventh()] / 24.0);
      calendars[AstroUtils.getEighth()] = AstroUtils.julianDayToGregorian(this.julianDay + this.times[AstroUtils.getEighth()] / 24.0);
      calendars[AstroUtils.getNinth()] = AstroUtils.julianDayToGregorian(this.julianDay + this.times[AstroUtils.getNinth()] / 24.0);
      calendars[AstroUtils.getTenth()] = AstroUtils.julianDayToGregorian(this.julianDay + this.times[AstroUtils.getTenth()] / 24.0);
      return calendars;
   }
}
