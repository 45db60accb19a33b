/*
 * Carries one measuring channel of a station as the API returns it and passes it between Android
 * components as a Parcelable. The copy constructor, which clone uses, gives each copy its own
 * value lists but shares the latest value and the range info, so a copy's series can be cleared or
 * replaced without touching the source. The display checks decide from the active flag and the
 * latest value whether the monitor is shown, and a latest value of -9999 counts as missing.
 * Parcelling writes and reads the fields in one fixed order.
 */
package daltara.max.apiadapter.models;

import android.os.Parcel;
import android.os.Parcelable;

import daltara.max.apiadapter.models.bao.MonitorRangeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One pollutant channel of a station, with its latest reading and, after a data request, its
 * series of values. A redirect monitor shows its own value but takes its colour from the
 * non-redirect monitor of the same pollutant.
 */
public class Monitor implements Parcelable, Cloneable {
    private Integer channelId;
    private Integer pollutantId;
    private String name;
    private String alias;
    private String units;
    private Integer unitID;
    private boolean active;
    private boolean redirect;
    private MonitorValue monitorLatestValue;
    /**
     * Starts empty so callers can iterate it before any data request fills it; the setter and the
     * copy constructor can still leave it null.
     */
    private List<MonitorValue> monitorValuesList = new ArrayList<>();
    private List<MonitorValue> monitorValuesListRunningAvg;
    /**
     * Gson skips transient fields, so this is never filled from an API response; it is set only
     * through setMonitorRangeInfo and is not written to the parcel either.
     */
    private transient MonitorRangeInfo monitorRangeInfo;

    public Monitor() {
    }

    /**
     * Copies the monitor; the value lists are copied too, so clearing one leaves the other.
     */
    public Monitor(Monitor monitor) {
        channelId = monitor.channelId;
        pollutantId = monitor.pollutantId;
        name = monitor.name;
        alias = monitor.alias;
        units = monitor.units;
        unitID = monitor.unitID;
        active = monitor.active;
        redirect = monitor.redirect;
        // The latest value is shared, not copied; MonitorValue has no setters, so sharing it
        // cannot let one copy change the other's reading.
        monitorLatestValue = monitor.monitorLatestValue;
        // A null list stays null, so the copy keeps the source's "no series" state instead of
        // gaining an empty list.
        monitorValuesList = monitor.monitorValuesList == null ? null : new ArrayList<>(monitor.monitorValuesList);
        monitorValuesListRunningAvg = monitor.monitorValuesListRunningAvg == null ? null : new ArrayList<>(monitor.monitorValuesListRunningAvg);
        monitorRangeInfo = monitor.monitorRangeInfo;
    }

    @Override
    public Monitor clone() {
        return new Monitor(this);
    }

    public Integer getChannelId() {
        return channelId;
    }

    public Integer getPollutantId() {
        return pollutantId;
    }

    public void setPollutantId(Integer pollutantId) {
        this.pollutantId = pollutantId;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    /**
     * With units null this gives "[null]", since string concatenation prints null as text.
     */
    public String getUnitsWithBrackets() {
        return "[" + units + "]";
    }

    public Integer getUnitID() {
        return unitID;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isRedirectMonitor() {
        return redirect;
    }

    public MonitorValue getMonitorLatestValue() {
        return monitorLatestValue;
    }

    public void setMonitorLatestValue(MonitorValue monitorLatestValue) {
        this.monitorLatestValue = monitorLatestValue;
    }

    public List<MonitorValue> getMonitorValuesList() {
        return monitorValuesList;
    }

    public void setMonitorValuesList(List<MonitorValue> monitorValuesList) {
        this.monitorValuesList = monitorValuesList;
    }

    public List<MonitorValue> getMonitorValuesListRunningAvg() {
        return monitorValuesListRunningAvg;
    }

    /**
     * Assigns a new list rather than clearing the old one, so a list handed out earlier by
     * getMonitorValuesList keeps its values.
     */
    public void clearMonitorsValuesList() {
        monitorValuesList = new ArrayList<>();
    }

    public MonitorRangeInfo getMonitorRangeInfo() {
        return monitorRangeInfo;
    }

    public void setMonitorRangeInfo(MonitorRangeInfo monitorRangeInfo) {
        this.monitorRangeInfo = monitorRangeInfo;
    }

    /**
     * An active monitor with a real latest value; an invalid value counts only when showNotValid.
     */
    public boolean isMonitorGoodToShow(boolean showNotValid) {
        // Example: active, value 12.5, not valid gives true only with showNotValid; value -9999
        // gives false either way, even when flagged valid.
        return active && monitorLatestValue != null && monitorLatestValue.getValue() != -9999
                && (showNotValid || monitorLatestValue.isValid());
    }

    /**
     * Whether the station's monitor list shows the monitor: it must be active and have a latest
     * value.
     */
    public static boolean isMonitorGoodToShowStationsList(Monitor monitor) {
        // Unlike isMonitorGoodToShow, this ignores the -9999 marker and the valid flag, so a
        // monitor with a missing reading is still listed.
        return monitor.isActive() && monitor.getMonitorLatestValue() != null;
    }

    /**
     * As above, but the pollutants listed are never shown on their own (e.g. wind direction, 20,
     * which the wind speed tile carries).
     */
    public static boolean isMonitorGoodToShowStationsList(List<Integer> pollIdsNotToShow, Monitor monitor) {
        // The excluded ids are checked first, so an excluded pollutant is dropped whatever its
        // state.
        return !pollIdsNotToShow.contains(monitor.getPollutantId()) && isMonitorGoodToShowStationsList(monitor);
    }

    @Override
    public String toString() {
        return "Monitor{" +
                "channelId=" + channelId +
                ", pollutantId=" + pollutantId +
                ", name='" + name + '\'' +
                ", units='" + units + '\'' +
                ", active=" + active +
                ", monitorLatestValue=" + monitorLatestValue +
                ", monitorValuesList=" + (monitorValuesList == null ? null : monitorValuesList.size()) +
                '}';
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so a change to one side
     * must be made to the other. The running-average list and the range info are not in the
     * parcel, so they are null here.
     */
    protected Monitor(Parcel in) {
        // readValue pairs with writeValue, which writes a type tag, so a null Integer comes back
        // as null.
        channelId = (Integer) in.readValue(Integer.class.getClassLoader());
        pollutantId = (Integer) in.readValue(Integer.class.getClassLoader());
        name = in.readString();
        alias = in.readString();
        units = in.readString();
        unitID = (Integer) in.readValue(Integer.class.getClassLoader());
        active = in.readByte() != 0;
        redirect = in.readByte() != 0;
        monitorLatestValue = in.readParcelable(MonitorValue.class.getClassLoader());
        // Pairs with writeTypedList and builds each element with MonitorValue.CREATOR; a list
        // written as null comes back null.
        monitorValuesList = in.createTypedArrayList(MonitorValue.CREATOR);
    }

    public static final Creator<Monitor> CREATOR = new Creator<Monitor>() {
        @Override
        public Monitor createFromParcel(Parcel in) {
            return new Monitor(in);
        }

        @Override
        public Monitor[] newArray(int size) {
            return new Monitor[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(channelId);
        dest.writeValue(pollutantId);
        dest.writeString(name);
        dest.writeString(alias);
        dest.writeString(units);
        dest.writeValue(unitID);
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeByte((byte) (redirect ? 1 : 0));
        dest.writeParcelable(monitorLatestValue, flags);
        dest.writeTypedList(monitorValuesList);
    }
}
