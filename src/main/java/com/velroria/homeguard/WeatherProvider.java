/*
 * Content provider over one SQLite table, weather, which holds a city's current conditions plus
 * five days of forecast. The URI weather addresses the whole table and weather/<number> a single
 * row. Query, update and delete accept both forms, while insert accepts only the table form.
 * Inserts and updates stamp last_update with the current time in milliseconds. Delete always
 * notifies observers of the URI it was given, as do insert on the table URI and update whenever
 * values are non-null.
 */
package com.velroria.homeguard;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class WeatherProvider extends ContentProvider {

    public static final String AUTHORITY = "com.velroria.homeguard.weatherserver";
    
    /**
     * Match codes that uriMatcher returns for the table URI and for the single-row URI.
     */
    private static final int WEATHERS = 10;
    private static final int WEATHER_ID = 11;

    private static final UriMatcher uriMatcher;
    static {
        uriMatcher = new UriMatcher (UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "weather", WEATHERS);
        // The # wildcard matches only a numeric segment, so weather/abc gives NO_MATCH.
        uriMatcher.addURI(AUTHORITY, "weather/#", WEATHER_ID);
    }

    private DatabaseHelper dbHelper;
    
    private static class DatabaseHelper extends SQLiteOpenHelper {
        /** 데이터베이스 이름 */
        static final String DATABASE_NAME = "weather.db";
        /** 데이터베이스 버전 */
        static final int DATABASE_VERSION = 2;

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String CREATE_TABLE = "CREATE TABLE weather (" +
                    "_id INTEGER PRIMARY KEY," +
                    "city_code TEXT," +
                    "location TEXT," +
                    "temp_units INTEGER," +
                    "cur_temp INTEGER," +
                    "cur_weather INTEGER," +
                    "last_update INTEGER,";

            // Appends 20 forecast columns, four for each of days 0 to 4, such as for0_date,
            // for0_temp_high, for0_temp_low and for0_weather. The comma is left off after day 4 so
            // the closing ");" gives valid SQL.
            String dayFullColumn = "";
            for (int i = 0; i < 5; i++) {
                String day = "for" + i +"_date INTEGER," +
                        "for" + i +"_temp_high INTEGER," +
                        "for" + i +"_temp_low INTEGER," +
                        "for" + i +"_weather INTEGER";
                if (i != 4) {
                    day = day.concat(",");
                }
                dayFullColumn = dayFullColumn.concat(day);
            }

            String createQuery = CREATE_TABLE.concat(dayFullColumn).concat(");");
            db.execSQL(createQuery);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade discards all stored weather and rebuilds the schema through onCreate.
            db.execSQL("DROP TABLE IF EXISTS weather");
            onCreate(db);
        }
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String finalWhere;

        int count = 0;

        switch (uriMatcher.match(uri)) {
            case WEATHERS:
                count = db.delete("weather", where, whereArgs);
                break;
            case WEATHER_ID:
                // The path segments of weather/5 are [weather, 5], so index 1 is the row id and
                // the clause becomes _id=5. The caller's clause is wrapped in parentheses and
                // ANDed on, and whereArgs bind only the placeholders in that clause.
                finalWhere = "_id=" + uri.getPathSegments().get(1);
                if (TextUtils.isEmpty(where) == false) {
                    finalWhere = finalWhere + " AND (" + where + ")";
                }
                count = db.delete("weather", finalWhere, whereArgs);
                break;
            // An unknown URI deletes nothing and returns 0, but observers are still notified
            // below.
            default:
                break;
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        String type = null;
        switch (uriMatcher.match(uri)) {
            case WEATHERS:
                type = "vnd.velroria.homeguard.cursor.dir/vnd.homeguard.weather";
                break;
            case WEATHER_ID:
                type = "vnd.velroria.homeguard.cursor.item/vnd.homeguard.weather";
                break;
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri newUri = null;

        // Null values, or any URI other than the table URI, return null without touching the
        // database.
        if (values != null) {
            long id = 0;
            switch (uriMatcher.match(uri)) {
                case WEATHERS:
                    id = insertWeather(values);
                    getContext().getContentResolver().notifyChange(uri, null);
                    // The new row id is appended to the given URI, giving weather/<id>.
                    newUri = ContentUris.withAppendedId(uri, id);
                    break;
            }
        }

        return newUri;
    }

    @Override
    public boolean onCreate() {
        // The helper opens the database lazily, so table creation or upgrade happens on the first
        // getReadableDatabase or getWritableDatabase call, not here.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (uriMatcher.match(uri)) {
            // An item URI reads its own row only; the caller's selection is ANDed to the id.
            case WEATHER_ID:
                selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
                        new String[] { uri.getPathSegments().get(1) });
            // The item case has no break and falls through to here, so both URI forms query the
            // weather table.
            case WEATHERS:
                qb.setTables("weather");
                break;
            default:
                throw new IllegalArgumentException(
                        "Unknown URI " + uri);
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        return qb.query(
                db,             // The database to query
                projection,     // The columns to return from the query
                selection,      // The columns for the where clause
                selectionArgs,  // The values for the where clause
                null,           // don't group the rows
                null,           // don't filter by row groups
                sortOrder       // The sort order
        );
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int count = 0;
        if (values != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            String finalWhere;

            switch (uriMatcher.match(uri)) {
                case WEATHERS:
                    // last_update is overwritten with the current time in both branches, replacing
                    // any value the caller supplied.
                    values.put("last_update", System.currentTimeMillis());
                    count = db.update("weather", values, selection, selectionArgs);
                    break;
                case WEATHER_ID:
                    values.put("last_update", System.currentTimeMillis());
                    // Same id-plus-selection composition as delete; selectionArgs must match the
                    // placeholders in the caller's selection only.
                    finalWhere = "_id=" + uri.getPathSegments().get(1);
                    if (!TextUtils.isEmpty(selection)) {
                        finalWhere = finalWhere + " AND (" + selection + ")";
                    }
                    count = db.update("weather", values, finalWhere, selectionArgs);
                    break;
                default:
                    break;
            }
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    private long insertWeather(ContentValues values) {
        Long time = System.currentTimeMillis();
        // Works on a copy, so the caller's ContentValues does not gain last_update.
        ContentValues cv = new ContentValues(values);
        cv.put("last_update", time);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.insert("weather", "", cv);
    }
}
