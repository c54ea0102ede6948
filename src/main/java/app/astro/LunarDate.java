/*
 * Converts a Julian date into a lunar calendar day, month and year. It first locates the preceding
 * new moon with AngleSolver, then finds the sighting time within a few days after it, and finally
 * counts whole lunar months from a fixed epoch. All the work is done in the constructor; the
 * getters only return the results.
 */
package app.astro;

public final class LunarDate {
    private final double lunarMonthLength = 29.530588861d;
    private final double searchStep = 7.0d;
    private final double searchWindow = 3.0d;
    private final double epsilon = 0.00034722222222222224d;
    private final double epoch = 1948083.1284733997d;
    private final boolean[] found;
    private final double newMoon;
    private double moonSighting;
    private final int totalMonths;
    private int year;
    private int month;
    private int day;

    public LunarDate(double julianDate, double timeZone, double longitude) {
        double estimateDeltaT = AstroUtils.estimateDeltaT(julianDate);
        // Local day number: the date is shifted by (timeZone + 24 - longitude) / 24 days and
        // rounded, e.g. timeZone 3 and longitude 0 add 1.125 days.
        int dayNumber = (int) Math.round(julianDate + ((timeZone + 24 - longitude) / 24.0));
        int dayOfWeek = dayNumber % 7;
        double rangeStart = julianDate - searchStep;
        boolean[] flags = new boolean[1];
        flags[0] = false;
        found = flags;
        AngleSolver angleSolver = new AngleSolver();
        double computeOffset = angleSolver.computeOffset(rangeStart, estimateDeltaT, 0);
        double computeOffset2 = angleSolver.computeOffset(julianDate, estimateDeltaT, 0);
        double rangeEnd = julianDate;
        // step back a week at a time until the new moon lies between rangeStart and rangeEnd
        while (computeOffset * computeOffset2 > 0.0d || computeOffset2 < computeOffset) {
            double previousStart = rangeStart - searchStep;
            double previousOffset = angleSolver.computeOffset(previousStart, estimateDeltaT, 0);
            computeOffset2 = computeOffset;
            computeOffset = previousOffset;
            rangeEnd = rangeStart;
            rangeStart = previousStart;
        }
        double solveMoonPhase = AstroUtils.solveMoonPhase(angleSolver, rangeStart, rangeEnd, estimateDeltaT, epsilon, found, 0);
        newMoon = solveMoonPhase;
        boolean[] foundFlags = found;
        if (foundFlags[0]) {
            // Mode 8 searches the three days after the new moon and shares the found flag with the
            // first search; if that flag stays false, moonSighting keeps its default of 0.0.
            moonSighting = AstroUtils.solveMoonPhase(angleSolver, solveMoonPhase, solveMoonPhase + searchWindow, estimateDeltaT, epsilon, foundFlags, 8);
        }
        int sightingDay = (int) Math.round(moonSighting - 0.2208333333333);
        int months = ((int) Math.floor((moonSighting + 7 - epoch) / lunarMonthLength));
        totalMonths = months;
        int floor = (int) Math.floor(months / 12.0);
        year = floor;
        // Java % keeps the sign of the dividend, so the correction maps the month to 0..11 before
        // the +1. For example, months -1 gives year -1 and month 12, and months 17 gives year 1
        // and month 6.
        month = months % 12;
        if (month < 0) {
            month += 12;
        }
        month++;
        // The sighting day itself gives 0, and the day after it counts as day 1.
        day = dayNumber - sightingDay;
        // A day count of zero or less means the date falls on or before the sighting day, so the
        // search repeats one lunar month earlier and the month steps back, wrapping 1 to 12 of the
        // year before.
        if (day <= 0) {
            // The earlier newMoon minus one lunar month length is reused as the window start
            // instead of bracketing again.
            moonSighting = AstroUtils.solveMoonPhase(angleSolver, newMoon - lunarMonthLength, newMoon - lunarMonthLength + searchWindow, estimateDeltaT, epsilon, found, 8);
            day = dayNumber - (int) Math.round(moonSighting - 0.2208333333333);
            month--;
            if (month == 0) {
                month = 12;
                year--;
            }
        }
    }

    public final int getDay() {
        return day;
    }

    public final int getMonth() {
        return month;
    }

    public final int getYear() {
        return year;
    }
}
