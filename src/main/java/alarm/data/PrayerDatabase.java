/*
 * Keeps saved cities in localityTable and alarm settings in alarmTable inside one SQLite file,
 * creating and seeding both tables on first open. saveCity decides between updateCity and
 * insertCity by looking for stored coordinates, and insertCity trims the table afterwards.
 * findNearestCity and getCityById read cities back. The alarm methods read and write rows by id,
 * where ids 0 to 5 are the seeded default alarms and higher ids come from insertAlarm.
 */
package alarm.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.astro.Site;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.sequences.SequencesKt;
import kotlin.text.Regex;

public final class PrayerDatabase extends SQLiteOpenHelper {
    /**
     * Opened once in the constructor and used by the city methods and deleteAlarm; the other alarm
     * methods fetch the database again from the helper.
     */
    private SQLiteDatabase database;

    public PrayerDatabase(Context context) {
        // Any change to this version makes onUpgrade drop and rebuild both tables.
        super(context, "qibla.db", null, 3);
        Intrinsics.checkNotNullParameter(context, "context");
        // Opening eagerly runs onCreate or onUpgrade before any other method can touch the tables.
        SQLiteDatabase writableDatabase = getWritableDatabase();
        Intrinsics.checkNotNullExpressionValue(writableDatabase, "this.writableDatabase");
        this.database = writableDatabase;
    }

    /**
     * The list must not be empty, because element 0 seeds the running closest. Example with
     * distances 300, 120, 200, 80: 120 beats 300, 200 fails against 120, 80 beats 120, so 80 is
     * returned.
     */
    private final City pickClosest(List<City> list) {
        Ref.ObjectRef<City> objectRef = new Ref.ObjectRef<>();
        objectRef.element = list.get(0);
        // the filter is lazy, so each city is compared with the closest one found so far
        Iterator<City> iterator = SequencesKt.filter(CollectionsKt.asSequence(list), new ClosestCityFilter(objectRef)).iterator();
        while (iterator.hasNext()) {
            objectRef.element = iterator.next();
        }
        return objectRef.element;
    }

    private final Cursor queryLocalityCursor() {
        // The descending id order means the last list element from getCities has the smallest id,
        // and insertCity relies on that.
        Cursor rawQuery = this.database.rawQuery("select * from `localityTable` order by id DESC", null);
        return rawQuery;
    }

    private final void insertCity(City city) {
        // Each text field has its single quotes doubled so it fits inside the quoted SQL literals
        // below; localityName and featureName must be non-null here.
        Regex localityRegex = new Regex("'");
        String localityName = city.getLocalityName();
        Intrinsics.checkNotNull(localityName);
        String escapedLocality = localityRegex.replace(localityName, "''");
        String quote = "'";
        String locality = new Regex(quote).replace(escapedLocality, quote);
        String countryName = city.getCountryName();
        Regex countryRegex = new Regex("'");
        String escapedCountry = countryRegex.replace(countryName, "''");
        String country = new Regex(quote).replace(escapedCountry, quote);
        String featureName = city.getFeatureName();
        Intrinsics.checkNotNull(featureName);
        String escapedFeature = countryRegex.replace(featureName, "''");
        String feature = new Regex(quote).replace(escapedFeature, quote);
        Regex codeRegex = new Regex("'");
        String countryCode = city.getCountryCode();
        String escapedCode = codeRegex.replace(countryCode, "''");
        String code = new Regex(quote).replace(escapedCode, quote);
        // The WHERE NOT EXISTS guard makes the insert add nothing when a row with the same
        // latitude and longitude is already stored, which matches the table's primary key on those
        // two columns.
        String sql = "INSERT INTO `localityTable` (`id`, `localityName`, `countryName`, `featureName`, `countryCode`, `localityLatitude`, `localityLongitude`) SELECT * FROM (SELECT '" + city.getId() + "', '" + locality + "', '" + country + "', '" + feature + "','" + code + "', " + city.getLatitude() + ", " + city.getLongitude() + ") AS tmp WHERE NOT EXISTS ( SELECT `localityLatitude`, `localityLongitude` FROM `localityTable` WHERE `localityLatitude` = '" + city.getLatitude() + "' AND `localityLongitude` = '" + city.getLongitude() + "') LIMIT 1;";
        this.database.execSQL(sql);
        List<City> cities = getCities();
        // once more than 21 cities are stored, the one with the lowest id is dropped
        if (cities != null && cities.size() > 21) {
            // deleteCity removes every row carrying that id, since id is not the table key.
            deleteCity(cities.get(CollectionsKt.getLastIndex(cities)).getId());
        }
    }

    /**
     * Finds the row by its coordinates and rewrites its id and name fields; latitude and longitude
     * themselves are never changed.
     */
    private final void updateCity(City city) {
        Regex localityRegex = new Regex("'");
        String localityName = city.getLocalityName();
        Intrinsics.checkNotNull(localityName);
        String escapedLocality = localityRegex.replace(localityName, "''");
        String quote = "'";
        String locality = new Regex(quote).replace(escapedLocality, quote);
        String countryName = city.getCountryName();
        Regex countryRegex = new Regex("'");
        String escapedCountry = countryRegex.replace(countryName, "''");
        String country = new Regex(quote).replace(escapedCountry, quote);
        String featureName = city.getFeatureName();
        Intrinsics.checkNotNull(featureName);
        String escapedFeature = countryRegex.replace(featureName, "''");
        String feature = new Regex(quote).replace(escapedFeature, quote);
        Regex codeRegex = new Regex("'");
        String countryCode = city.getCountryCode();
        String escapedCode = codeRegex.replace(countryCode, "''");
        String code = new Regex(quote).replace(escapedCode, quote);
        String sql = "UPDATE `localityTable` SET id='" + city.getId() + "', localityName='" + locality + "', countryName='" + country + "', featureName='" + feature + "', countryCode='" + code + "' WHERE localityLatitude='" + city.getLatitude() + "' AND localityLongitude='" + city.getLongitude() + "'";
        this.database.execSQL(sql);
    }

    /**
     * Loads every stored city and compares coordinates exactly as floats, so a position that
     * differs in any digit counts as new.
     */
    private final boolean hasCityAt(City city) {
        List<City> cities = getCities();
        if (cities != null) {
            for (City storedCity : cities) {
                if (city.getLatitude() == storedCity.getLatitude() && city.getLongitude() == storedCity.getLongitude()) {
                    return true;
                }
            }
        }
        return false;
    }

    private final void deleteCity(long id) {
        this.database.execSQL("DELETE FROM `localityTable` WHERE id='" + id + "' ");
    }

    /**
     * Returns null instead of an empty list when the table has no rows, so callers must check for
     * null.
     */
    public final List<City> getCities() {
        Cursor queryLocalityCursor = queryLocalityCursor();
        Intrinsics.checkNotNull(queryLocalityCursor);
        if (queryLocalityCursor.getCount() > 0) {
            ArrayList arrayList = new ArrayList();
            while (queryLocalityCursor.moveToNext()) {
                arrayList.add(
                        new City(queryLocalityCursor.getLong(0), queryLocalityCursor.getString(1),
                                queryLocalityCursor.getString(2), queryLocalityCursor.getString(3),
                                queryLocalityCursor.getString(4), queryLocalityCursor.getFloat(5),
                                queryLocalityCursor.getFloat(6), -1));
            }
            queryLocalityCursor.close();
            return arrayList;
        }
        queryLocalityCursor.close();
        return null;
    }

    /**
     * Measures each stored city from the given point with Site.bearingToPoint and keeps those
     * under 5000. It returns the nearest of those, or null when the table is empty or no city is
     * close enough.
     */
    public final City findNearestCity(double latitude, double longitude) {
        City closest;
        Site site = new Site(latitude, longitude, 0.0, 0, 0, 0, 60, null);
        Cursor queryLocalityCursor = queryLocalityCursor();
        Intrinsics.checkNotNull(queryLocalityCursor);
        if (queryLocalityCursor.getCount() <= 0) {
            queryLocalityCursor.close();
            return null;
        }
        ArrayList arrayList = new ArrayList();
        while (queryLocalityCursor.moveToNext()) {
            // The coordinates are read as text and parsed for the distance, while the City itself
            // is built with getFloat values.
            String latitudeText = queryLocalityCursor.getString(5);
            Intrinsics.checkNotNullExpressionValue(latitudeText, "data.getString(5)");
            double cityLatitude = Double.parseDouble(latitudeText);
            String longitudeText = queryLocalityCursor.getString(6);
            Intrinsics.checkNotNullExpressionValue(longitudeText, "data.getString(6)");
            long distance = site.bearingToPoint(cityLatitude, Double.parseDouble(longitudeText)).getDistance();
            if (distance < 5000) {
                long id = queryLocalityCursor.getLong(0);
                String localityName = queryLocalityCursor.getString(1);
                String countryName = queryLocalityCursor.getString(2);
                Intrinsics.checkNotNullExpressionValue(countryName, "data.getString(2)");
                String featureName = queryLocalityCursor.getString(3);
                String countryCode = queryLocalityCursor.getString(4);
                Intrinsics.checkNotNullExpressionValue(countryCode, "data.getString(4)");
                arrayList.add(
                        new City(id, localityName, countryName, featureName, countryCode, queryLocalityCursor.getFloat(5),
                                queryLocalityCursor.getFloat(6), distance));
            }
        }
        queryLocalityCursor.close();
        if (arrayList.size() > 0) {
            closest = pickClosest(arrayList);
        } else {
            closest = null;
        }
        return closest;
    }

    public final City getCityById(long id) {
        // The id is concatenated straight into the SQL. Only the first matching row is used, and
        // null comes back when none match.
        Cursor rawQuery = this.database.rawQuery(Intrinsics.stringPlus("select * from `localityTable` WHERE id = ", Long.valueOf(id)),
                null);
        City city;
        if (rawQuery.getCount() > 0 && rawQuery.moveToNext()) {
            long cityId = rawQuery.getLong(0);
            String localityName = rawQuery.getString(1);
            String countryName = rawQuery.getString(2);
            Intrinsics.checkNotNullExpressionValue(countryName, "data.getString(2)");
            String featureName = rawQuery.getString(3);
            String countryCode = rawQuery.getString(4);
            Intrinsics.checkNotNullExpressionValue(countryCode, "data.getString(4)");
            city =
                    new City(cityId, localityName, countryName, featureName, countryCode, rawQuery.getFloat(5), rawQuery.getFloat(6),
                            -1);
        } else {
            city = null;
        }
        rawQuery.close();
        return city;
    }

    /**
     * Reads the seeded rows with ids 0 to 5. The flag 64 makes every returned Alarm active, no
     * matter what is stored in the active column.
     */
    public final List<Alarm> getDefaultAlarms() {
        Cursor query =
                getReadableDatabase().query("alarmTable", null, "id < ?", new String[] {"6"}, null, null, null);
        ArrayList arrayList = new ArrayList();
        while (query.moveToNext()) {
            int id = query.getInt(query.getColumnIndexOrThrow("id"));
            String name = query.getString(query.getColumnIndexOrThrow("name"));
            int type = query.getInt(query.getColumnIndexOrThrow("type"));
            arrayList.add(new Alarm(id, name, type,
                    query.getInt(query.getColumnIndexOrThrow("time")),
                    query.getInt(query.getColumnIndexOrThrow("sound")),
                    query.getInt(query.getColumnIndexOrThrow("athan")), false, 64, null));
        }
        query.close();
        return arrayList;
    }

    /**
     * Returns rows whose active column is 1, which covers both default and extra alarms.
     */
    public final List<Alarm> getActiveAlarms() {
        Cursor query = getReadableDatabase()
                .query("alarmTable", null, "active = ?", new String[] {"1" }, null, null, null);
        ArrayList arrayList = new ArrayList();
        while (query.moveToNext()) {
            int id = query.getInt(query.getColumnIndexOrThrow("id"));
            String name = query.getString(query.getColumnIndexOrThrow("name"));
            int type = query.getInt(query.getColumnIndexOrThrow("type"));
            arrayList.add(new Alarm(id, name, type,
                    query.getInt(query.getColumnIndexOrThrow("time")),
                    query.getInt(query.getColumnIndexOrThrow("sound")),
                    query.getInt(query.getColumnIndexOrThrow("athan")), false, 64, null));
        }
        query.close();
        return arrayList;
    }

    /**
     * active is not supplied, so the column default of 1 makes a new alarm active. AUTOINCREMENT
     * gives it an id above the seeded 0 to 5.
     */
    public final Long insertAlarm(Alarm alarm) {
        Intrinsics.checkNotNullParameter(alarm, "alarm");
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", alarm.getName());
        contentValues.put("type", alarm.getType());
        contentValues.put("time", alarm.getTime());
        contentValues.put("sound", alarm.getSound());
        contentValues.put("athan", alarm.getAthan());
        Long rowId = null;
        if (writableDatabase != null) {
            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
            rowId = Long.valueOf(writableDatabase.insert("alarmTable", null, contentValues));
        }
        return rowId;
    }

    /**
     * Stores the flag as 1 or 0 and returns the number of rows changed, so 0 means no alarm had
     * that id.
     */
    public final Integer setAlarmActive(int id, boolean active) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("active", active ? 1 : 0);
        return Integer.valueOf(
                writableDatabase.update("alarmTable", contentValues, "id = ?", new String[] { String.valueOf(id) }));
    }

    /**
     * Rewrites every column except active and id, keyed by the alarm's id; it returns the count of
     * updated rows.
     */
    public final int updateAlarm(Alarm alarm) {
        Intrinsics.checkNotNullParameter(alarm, "alarm");
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", alarm.getName());
        contentValues.put("type", alarm.getType());
        contentValues.put("time", alarm.getTime());
        contentValues.put("sound", alarm.getSound());
        contentValues.put("athan", alarm.getAthan());
        return writableDatabase.update("alarmTable", contentValues, "id = ?",
                new String[] { String.valueOf(alarm.getId()) });
    }

    public final int setAthan(int id, int athan) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("athan", athan);
        return writableDatabase.update("alarmTable", contentValues, "id = ?", new String[] { String.valueOf(id) });
    }

    /**
     * Only the id of the row at these coordinates changes; the names are left untouched.
     */
    public final void updateCityId(City city) {
        Intrinsics.checkNotNullParameter(city, "city");
        String sql = "UPDATE `localityTable` SET id='" + city.getId() + "' WHERE localityLatitude='" + city.getLatitude() + "' AND localityLongitude='" + city.getLongitude() + "'";
        this.database.execSQL(sql);
    }

    public final int setSound(int id, int sound) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("sound", sound);
        return writableDatabase.update("alarmTable", contentValues, "id = ?", new String[] { String.valueOf(id) });
    }

    /**
     * Choosing update or insert by coordinates means a city saved twice at the same spot keeps a
     * single row with the latest names and id.
     */
    public final void saveCity(City city) {
        Intrinsics.checkNotNullParameter(city, "city");
        if (hasCityAt(city)) {
            updateCity(city);
        } else {
            insertCity(city);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        // The composite primary key on latitude and longitude is what lets insertCity and
        // updateCity treat coordinates as identity.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS `localityTable` (\n  `id` INTEGER(17) NOT NULL,\n  `localityName` varchar(17),\n  `countryName` varchar(17)  NOT NULL,\n  `featureName` varchar(45),\n  `countryCode` varchar(3)  NOT NULL,\n  `localityLatitude` REAL(21)  NOT NULL,\n  `localityLongitude` REAL(21) NOT NULL,\n  PRIMARY KEY (`localityLatitude`, `localityLongitude` )\n);");
        // active and athan default to 1, so the seeded rows below start enabled with athan set.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS alarmTable(id INTEGER PRIMARY KEY AUTOINCREMENT, name varchar(17), type INTEGER(1), time INTEGER(3), sound INTEGER(1), active INTEGER(1) NOT NULL default 1, athan INTEGER(1) NOT NULL default 1);");
        // Seeds the six default alarms with ids 0 to 5 and types 1 to 6. Only id 1 uses sound 2.
        // INSERT OR REPLACE resets these rows if onCreate runs again.
        db.execSQL("INSERT OR REPLACE INTO alarmTable (id, type, time, sound) VALUES(0, 1, 0, 1)");
        db.execSQL("INSERT OR REPLACE INTO alarmTable (id, type, time, sound) VALUES(1, 2, 0, 2)");
        db.execSQL("INSERT OR REPLACE INTO alarmTable (id, type, time, sound) VALUES(2, 3, 0, 1)");
        db.execSQL("INSERT OR REPLACE INTO alarmTable (id, type, time, sound) VALUES(3, 4, 0, 1)");
        db.execSQL("INSERT OR REPLACE INTO alarmTable (id, type, time, sound) VALUES(4, 5, 0, 1)");
        db.execSQL("INSERT OR REPLACE INTO alarmTable (id, type, time, sound) VALUES(5, 6, 0, 1)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Intrinsics.checkNotNullParameter(db, "db");
        // Upgrading discards all saved cities and alarms, then recreates the seeded defaults.
        db.execSQL("DROP TABLE IF EXISTS localityTable");
        db.execSQL("DROP TABLE IF EXISTS alarmTable");
        onCreate(db);
    }

    /**
     * Returns the number of deleted rows, which is 0 for an unknown id.
     */
    public final Integer deleteAlarm(int id) {
        String[] whereArgs = new String[] { String.valueOf(id) };
        return Integer.valueOf(this.database.delete("alarmTable", "id = ?", whereArgs));
    }

    public final Alarm getAlarmById(int id) {
        // The extra active = 1 condition means a disabled alarm yields null, just like a missing
        // one.
        Cursor query = getReadableDatabase().query("alarmTable", null, "id = ? and active = ?",
                new String[] { String.valueOf(id), "1" }, null, null, null);
        Alarm alarm = query.moveToNext() ? new Alarm(query.getInt(query.getColumnIndexOrThrow("id")),
                query.getString(query.getColumnIndexOrThrow("name")),
                query.getInt(query.getColumnIndexOrThrow("type")),
                query.getInt(query.getColumnIndexOrThrow("time")),
                query.getInt(query.getColumnIndexOrThrow("sound")),
                query.getInt(query.getColumnIndexOrThrow("athan")), false, 64, null) : null;
        query.close();
        return alarm;
    }

    /**
     * Reads the alarms added beyond the seeded ids, taking each one's active flag from the stored
     * column.
     */
    public final List<Alarm> getExtraAlarms() {
        Cursor query =
                getReadableDatabase().query("alarmTable", null, "id > ?", new String[] {"5"}, null, null, null);
        ArrayList arrayList = new ArrayList();
        while (query.moveToNext()) {
            int id = query.getInt(query.getColumnIndexOrThrow("id"));
            String name = query.getString(query.getColumnIndexOrThrow("name"));
            int type = query.getInt(query.getColumnIndexOrThrow("type"));
            arrayList.add(
                    new Alarm(id, name, type, query.getInt(query.getColumnIndexOrThrow("time")),
                            query.getInt(query.getColumnIndexOrThrow("sound")),
                            query.getInt(query.getColumnIndexOrThrow("athan")),
                            query.getInt(query.getColumnIndexOrThrow("active")) == 1));
        }
        query.close();
        return arrayList;
    }

    /**
     * The array is indexed by alarm id, so it only holds ids 0 to 5. A seeded row that is missing
     * leaves its slot at 0.
     */
    public final int[] getAthanSettings() {
        Cursor query = getReadableDatabase().query("alarmTable",
                new String[] { "id", "athan" }, "id < ?", new String[] {"6"}, null, null, null);
        int[] athanSettings = new int[6];
        while (query.moveToNext()) {
            athanSettings[query.getInt(query.getColumnIndexOrThrow("id"))] = query.getInt(query.getColumnIndexOrThrow("athan"));
        }
        query.close();
        return athanSettings;
    }
}
