/*
 * Holds a latitude and longitude as floats and writes them to a Parcel, so a position can pass
 * between Android components.
 */
package daltara.max.apiadapter.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A station's position in degrees.
 */
public class Location implements Parcelable {
    private float latitude;
    private float longitude;

    public Location(float latitude, float longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    /**
     * Reads latitude before longitude, the order in which writeToParcel writes them; swapping
     * either side would swap the coordinates.
     */
    protected Location(Parcel in) {
        latitude = in.readFloat();
        longitude = in.readFloat();
    }

    /**
     * Lets Android rebuild a Location, or an array of them, from a Parcel.
     */
    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(latitude);
        dest.writeFloat(longitude);
    }
}
