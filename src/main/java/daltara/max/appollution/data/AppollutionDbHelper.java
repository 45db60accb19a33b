/*
 * Keeps the user's favourite stations in a local SQLite table with one row per station id. It
 * answers whether a station is a favourite, adds or removes one, and lists the ids. Rows are
 * ordered by an autoincrement key, which gives the list its order of addition. Each public method
 * opens the database, runs its one statement and closes the helper before it returns.
 */
package daltara.max.appollution.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import daltara.max.apiadapter.models.Station;
import daltara.max.appollution.data.AppollutionContract.FavoriteStations;

/**
 * The app database: the user's favourite stations (AppollutionContract.FavoriteStations).
 */
public class AppollutionDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "appollution.db";
    /**
     * onCreate runs only when no database file exists yet at this version.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Each call below opens the database and closes it again.
     */
    public AppollutionDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UNIQUE on the station id keeps at most one row per station; the autoincrement _ID only
        // grows, so sorting by it gives insertion order.
        db.execSQL("CREATE TABLE " + FavoriteStations.TABLE_NAME + " ("
                + FavoriteStations._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + FavoriteStations.COLUMN_StId + " INTEGER NOT NULL UNIQUE, "
                + FavoriteStations.COLUMN_Name + " TEXT, "
                + FavoriteStations.COLUMN_Latitude + " REAL, "
                + FavoriteStations.COLUMN_Longitude + " REAL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean isFavoriteStation(int stId) {
        try (Cursor cursor = getReadableDatabase().query(FavoriteStations.TABLE_NAME, new String[]{FavoriteStations.COLUMN_StId},
                FavoriteStations.COLUMN_StId + " = ?", new String[]{String.valueOf(stId)}, null, null, null)) {
            // True when at least one row matches. The try block closes the cursor before the
            // finally block closes the helper.
            return cursor.moveToFirst();
        } finally {
            close();
        }
    }

    public void addFavoriteStation(Station station) {
        ContentValues values = new ContentValues();
        values.put(FavoriteStations.COLUMN_StId, station.getStationId());
        values.put(FavoriteStations.COLUMN_Name, station.getName());
        values.put(FavoriteStations.COLUMN_Latitude, station.getLocation().getLatitude());
        values.put(FavoriteStations.COLUMN_Longitude, station.getLocation().getLongitude());
        // When the same station is added again, REPLACE deletes the old row and inserts a new one
        // with a larger _ID, so the station moves to the end of the list; e.g. favourites 3, 7
        // become 7, 3 after adding 3 again.
        getWritableDatabase().insertWithOnConflict(FavoriteStations.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        close();
    }

    public void removeFavoriteStation(int stId) {
        // Deleting an id that is not saved removes nothing and is not an error.
        getWritableDatabase().delete(FavoriteStations.TABLE_NAME, FavoriteStations.COLUMN_StId + " = ?", new String[]{String.valueOf(stId)});
        close();
    }

    /**
     * The ids of the favourite stations, in the order they were added.
     */
    public List<Integer> getFavoriteStationIds() {
        List<Integer> ids = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(FavoriteStations.TABLE_NAME, new String[]{FavoriteStations.COLUMN_StId},
                null, null, null, null, FavoriteStations._ID)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
        } finally {
            close();
        }
        return ids;
    }
}
