/*
 * Holds one timestamped reading with a validity flag, fixed after construction, and passes it
 * between components as a Parcelable. Monitor embeds it as its latest value and in its series.
 */
package daltara.max.apiadapter.models;

import android.os.Parcel;
import android.os.Parcelable;

import daltara.max.apiadapter.utils.MathUtil;

import java.util.Date;

/**
 * One timestamped reading of a monitor. -9999 marks a missing value.
 */
public class MonitorValue implements Parcelable {
    private Date date;
    private float value;
    private boolean valid;

    public MonitorValue(Date date, float value, boolean valid) {
        this.date = date;
        this.value = value;
        this.valid = valid;
    }

    public Date getDate() {
        return date;
    }

    public float getValue() {
        return value;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * The value as shown on screen: rounded to one decimal when asked, and without a fraction when
     * it is whole ("12", "12.5").
     */
    public String getValueStringRepresentationWithCheckIntOrFloat(Monitor monitor, boolean rounded) {
        // Rounding multiplies by ten, rounds to a whole number and divides back: 12.46 gives
        // 124.6, then 125, then 12.5. Without rounded the raw float is formatted.
        float shown = rounded ? Math.round(value * 10) / 10f : value;
        return MathUtil.getValueStringRepresentationWithCheckIntOrFloat(shown);
    }

    @Override
    public String toString() {
        return "MonitorValue{" + date + ", " + value + (valid ? "" : ", invalid") + '}';
    }

    protected MonitorValue(Parcel in) {
        // Rebuilds the date from the milliseconds writeToParcel writes, reading fields in their
        // written order.
        date = new Date(in.readLong());
        value = in.readFloat();
        valid = in.readByte() != 0;
    }

    public static final Creator<MonitorValue> CREATOR = new Creator<MonitorValue>() {
        @Override
        public MonitorValue createFromParcel(Parcel in) {
            return new MonitorValue(in);
        }

        @Override
        public MonitorValue[] newArray(int size) {
            return new MonitorValue[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The date must not be null here, since its time is written as a long.
        dest.writeLong(date.getTime());
        dest.writeFloat(value);
        dest.writeByte((byte) (valid ? 1 : 0));
    }
}
