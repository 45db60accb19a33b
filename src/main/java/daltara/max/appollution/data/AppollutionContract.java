/*
 * Collects the names and URIs that the app's database tables and its content provider share. Each
 * nested table class holds its table name, its column names, a collection URI under
 * BASE_CONTENT_URI, a Like variant of that URI, and the directory and item MIME types.
 * LogInDetails also builds and parses URIs. Its parsers read fixed path positions or query keys,
 * so each one only works on URIs of the shape its matching builder writes, and a builder and its
 * parser must change together. Dates placed in those URIs are first reduced to the start of their
 * local day by normalizeDate.
 */
package daltara.max.appollution.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.format.Time;

/**
 * Defines table and column names for the app database.
 */
public class AppollutionContract {

    // The "Content authority" is a name for the entire content provider, similar to the
    // relationship between a domain name and its website.
    public static final String CONTENT_AUTHORITY = "app.daltara.maxik.Oregon.AirQuality.AirNow.data.provider";

    // Use CONTENT_AUTHORITY to create the base of all URI's which apps will use to contact
    // the content provider.
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);



    /**
     * Defines contents of the LogInDetails table.
     */
    public static class LogInDetails implements BaseColumns{

        /**
         * Serves both as the SQL table name and as the first path segment after the authority in
         * every LogInDetails URI, so the parsers below count it as segment 0.
         */
        public static final String TABLE_NAME = "LogInDetails";

        // Columns in table
        public static final String COLUMN_ADDRESS = "Address";
        public static final String COLUMN_PORT= "Port";
        public static final String COLUMN_USER_NAME= "UserName";
        public static final String COLUMN_PASSWORD= "Password";
        public static final String COLUMN_IS_ENVISTA= "IsEnvista";
        public static final String COLUMN_ENVI_DATA_SOURCE= "EnviDataSource";
        public static final String COLUMN_NICK_NAME= "NickName";

        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(TABLE_NAME).build();

        /**
         * appendEncodedPath adds Like without escaping, giving .../LogInDetails/Like; the address
         * builders below append the upper-case segment LIKE instead, which is a different path
         * from this one.
         */
        public static final Uri CONTENT_URI_Like =
                BASE_CONTENT_URI.buildUpon().appendPath(TABLE_NAME).appendEncodedPath("Like").build();



        /**
         * CURSOR_DIR_BASE_TYPE marks a result of many rows and CURSOR_ITEM_BASE_TYPE below marks a
         * single row; both end in authority/table, in the form a provider's getType returns.
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + TABLE_NAME;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + TABLE_NAME;



        /**
         * ContentUris.withAppendedId adds the row id as the last segment; for example, id 7 gives
         * .../LogInDetails/7.
         */
        public static Uri buildLogInDetailsUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        public static Uri buildUriWithLikeAddress(String address){
            // appendPath escapes the address, so characters such as '/' stay inside one segment.
            // The result is .../LogInDetails/LIKE/<address>, with the address at segment 2, not at
            // the segment 1 that getAddressFromUri reads.
            return CONTENT_URI.buildUpon().appendPath("LIKE").appendPath(address).build();
        }
        public static Uri buildUriWithLikeAddress_isEnvista(String address, Boolean isEnvista){
            String s_isEnvista;
            // A null isEnvista throws NullPointerException when it is unboxed here; true is sent
            // as 1 and false as 0 in the IsEnvista query parameter.
            if(isEnvista)
                s_isEnvista = "1";
            else
                s_isEnvista = "0";
            return CONTENT_URI.buildUpon().appendPath("LIKE").appendPath(address).appendQueryParameter(COLUMN_IS_ENVISTA,s_isEnvista).build();
        }

        public static Uri buildUriWithAddress(String address){
            return CONTENT_URI.buildUpon().appendPath(address).build();
        }
        public static Uri buildUriWithAddress_isEnvista(String address, Boolean isEnvista){
            String s_isEnvista;
            if(isEnvista)
                s_isEnvista = "1";
            else
                s_isEnvista = "0";
            // Produces .../LogInDetails/<address>?IsEnvista=1 or 0, with the address at segment 1,
            // where getAddressFromUri looks for it.
            return CONTENT_URI.buildUpon().appendPath(address).appendQueryParameter(COLUMN_IS_ENVISTA,s_isEnvista).build();
        }
        /** Returns the station address */
        public static String getAddressFromUri(Uri uri) {
            // Segment 0 is the table name, so index 1 is the first segment after it; a URI with
            // only the table segment throws IndexOutOfBoundsException.
            return uri.getPathSegments().get(1);
        }
        /** Returns the setting */
        public static String getLocationSettingFromUri(Uri uri) {
            // Reads the same segment as getAddressFromUri, so both return the same value for any
            // URI.
            return uri.getPathSegments().get(1);
        }

        /**  Returns the date from the  Uri path */
        public static long getDateFromUri(Uri uri) {
            // Expects the table/address/date shape written by buildWeatherLocationWithDate; a
            // missing segment throws IndexOutOfBoundsException and a non-numeric one throws
            // NumberFormatException.
            return Long.parseLong(uri.getPathSegments().get(2));
        }
        public static Uri buildWeatherLocationWithDate(String address, long startDate) {
            // The date is normalized first, so any two timestamps on the same local day yield the
            // same URI.
            return CONTENT_URI.buildUpon()
                    .appendPath(address)
                    .appendPath(Long.toString(normalizeDate(startDate))).build();
        }

        /** *  Returns the start date from the  Uri
         */
        public static long getStartDateFromUri(Uri uri) {
            // The start date travels in the query parameter named by COLUMN_ADDRESS, not in the
            // path; buildWeatherLocationWithStartDate writes the same key.
            String dateString = uri.getQueryParameter(COLUMN_ADDRESS);
            // An absent or empty parameter gives 0 instead of an exception, but a non-numeric
            // value still throws NumberFormatException.
            if (null != dateString && dateString.length() > 0)
                return Long.parseLong(dateString);
            else
                return 0;
        }
        public static Uri buildWeatherLocationWithStartDate(
                String locationSetting, long startDate) {
            long normalizedDate = normalizeDate(startDate);
            return CONTENT_URI.buildUpon()
                    .appendPath(locationSetting)
                    .appendQueryParameter(COLUMN_ADDRESS,
                            Long.toString(normalizedDate)).build();
        }

        /**
         Normalizes an epoch timestamp to the start of its Julian day.
         */
        public static long normalizeDate(long startDate) {
            // Time here uses the device's default time zone, so the day boundary is local
            // midnight.
            Time time = new Time();
            time.set(startDate);
            // getJulianDay counts days using gmtoff, the zone's offset in seconds, so the day
            // chosen is the local day, not the UTC day.
            int julianDay = Time.getJulianDay(startDate,time.gmtoff);
            // setJulianDay moves the time to the first moment of that day and returns it as epoch
            // milliseconds; for example, a timestamp at 15:40 local time comes back as 00:00 of
            // the same local date.
            return time.setJulianDay(julianDay);
        }


    }





    /**
     * Defines contents of the location table.
     */
    public static class LocationStations implements BaseColumns{

        /**
         * As in LogInDetails, this name is both the SQL table and the first path segment of
         * CONTENT_URI.
         */
        public static final String TABLE_NAME = "LocationStations";

        
        // Columns in table
        public static final String COLUMN_StId = "StId";
        public static final String COLUMN_Name = "Name";
        public static final String COLUMN_RegionId= "RegionId";
        public static final String COLUMN_Latitude= "Latitude";
        public static final String COLUMN_Longitude= "Longitude";


        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(TABLE_NAME).build();

        public static final Uri CONTENT_URI_Like =
                BASE_CONTENT_URI.buildUpon().appendPath(TABLE_NAME).appendEncodedPath("Like").build();



        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + TABLE_NAME;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + TABLE_NAME;




    }




    /**
     * Defines contents of the favorite stations table.
     */
    public static class FavoriteStations implements BaseColumns{

        public static final String TABLE_NAME = "FavoriteStations";


        // Columns in table
        public static final String COLUMN_StId = "StId";
        public static final String COLUMN_Name = "Name";
        public static final String COLUMN_Latitude= "Latitude";
        public static final String COLUMN_Longitude= "Longitude";


        /**
         * FavoriteStations URIs follow the same layout as LocationStations, but under their own
         * table segment.
         */
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(TABLE_NAME).build();

        public static final Uri CONTENT_URI_Like =
                BASE_CONTENT_URI.buildUpon().appendPath(TABLE_NAME).appendEncodedPath("Like").build();



        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + TABLE_NAME;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + TABLE_NAME;




    }



    public static class ExampleTables implements BaseColumns{

        public static final String TABLE_NAME = "ExampleTables";

        // Columns in table
        public static final String COLUMN_StationId = "";
        public static final String COLUMN_StationName = "";

        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(TABLE_NAME).build();

        public static final Uri CONTENT_URI_Like =
                BASE_CONTENT_URI.buildUpon().appendPath(TABLE_NAME).appendEncodedPath("Like").build();



        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + TABLE_NAME;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + TABLE_NAME;




    }
    /**
     * Defines contents of the AboutPollutants table.
     */
    public static class AboutPollutants implements BaseColumns{

        public static final String TABLE_NAME = "AboutPollutants";

        // Columns in table
        public static final String COLUMN_PollId= "PollId";
        public static final String COLUMN_WhatIs = "WhatIs";
        /**
         * The stored column is named Wheree, so SQL and cursor lookups must go through this
         * constant rather than a literal Where.
         */
        public static final String COLUMN_Where = "Wheree";
        public static final String COLUMN_Damage = "Damage";
        public static final String COLUMN_Localization = "Localization";
        public static final String COLUMN_ImgName = "ImgName";


        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(TABLE_NAME).build();

        public static final Uri CONTENT_URI_Like =
                BASE_CONTENT_URI.buildUpon().appendPath(TABLE_NAME).appendEncodedPath("Like").build();



        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + TABLE_NAME;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + TABLE_NAME;



    }
    
    
    
}
