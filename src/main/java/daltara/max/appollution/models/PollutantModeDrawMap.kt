/*
 * Describes what the map draws: a pollutant id and name, station and forecast flags, a draw mode
 * and category labels. Instances are built by the constructors or refilled in place by
 * initialise(), which returns the same object. getInversePollutantModeDrawMap uses initialise() to
 * take values from a matching Madad. initDrawMapMode turns a button id into a mode. The parcel
 * carries only the id, the name, the two flags and the mode, in a fixed order. A restored object
 * therefore keeps the default categories.
 */
package daltara.max.appollution.models

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.IdRes

import daltara.max.appollution.R

import java.util.Arrays

class PollutantModeDrawMap : Parcelable {

    var pollutantId: Int = 321
    var name: String = "---"
    var isPhysicalStation: Boolean = true
    var drawMapMode: DrawMapMode = DrawMapMode.Index

    /**
     * The setter also stores a list view of the new array in categoriesListValue, so both stay in
     * step.
     */
    var categoriesArray: Array<out String> =  arrayOf("")
        set(value) {
            field = value
            setCategoriesList(Arrays.asList(*value))
        }

    private var categoriesListValue: List<String> = Arrays.asList(*categoriesArray)
        set(value) {
            field = value
        }

    var isForecast: Boolean = false

     @JvmOverloads constructor(pollutantId: Int = 321,
                name: String= "---",
                isForecast: Boolean = false,
                vararg categoriesArray: String = arrayOf("")){
        this.pollutantId = pollutantId
        this.name = name
        this.categoriesArray = categoriesArray
        setCategoriesList(Arrays.asList(*categoriesArray))
        this.isForecast = isForecast
    }

    /**
     * Starts from the no-argument defaults, then overwrites fields in the exact order
     * writeToParcel wrote them. A null name becomes the text "null" through toString().
     */
    constructor(parcel: Parcel) : this() {
        pollutantId = parcel.readInt()
        name = parcel.readString().toString()
        isPhysicalStation = parcel.readByte() != 0.toByte()
        isForecast = parcel.readByte() != 0.toByte()
        drawMapMode = parcel.readSerializable() as DrawMapMode
    }

     /**
      * Arrays.asList gives a fixed-size list, so add or remove throws
      * UnsupportedOperationException.
      */
     fun getCategoriesList(): MutableList<String> {
        return Arrays.asList(*categoriesArray)
    }
    private fun setCategoriesList( categoriesArray: List<String>) {
        this.categoriesListValue = categoriesArray
    }

    /**
     * Changes this object and returns it. isForecast and isPhysicalStation are left as they were.
     */
    fun initialise( pollutantId: Int,
                    name: String,
                    drawMapMode: DrawMapMode,
                    vararg categoriesArray: String): PollutantModeDrawMap {
        this.pollutantId = pollutantId
        this.name = name
        this.drawMapMode = drawMapMode
        this.categoriesArray = categoriesArray
        setCategoriesList(Arrays.asList(*categoriesArray))
        return this
    }

    fun contains(vararg categoriesArray: String) {
        categoriesArray.contains("")
    }

    /**
     * The write order must match the Parcel constructor's read order: int, string, byte, byte,
     * serializable.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(pollutantId)
        parcel.writeString(name)
        parcel.writeByte(if (isPhysicalStation) 1 else 0)
        parcel.writeByte(if (isForecast) 1 else 0)
        parcel.writeSerializable(drawMapMode)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object Utils{
        @JvmField val CREATOR = object : Parcelable.Creator<PollutantModeDrawMap> {
            override fun createFromParcel(parcel: Parcel): PollutantModeDrawMap {
                return PollutantModeDrawMap(parcel)
            }

            override fun newArray(size: Int): Array<PollutantModeDrawMap?> {
                return arrayOfNulls(size)
            }
        }

        fun newTest(vararg categoriesArray: String = emptyArray()) {
            categoriesArray.contains("")
        }

        /**
         * The first Madad whose madadId equals pollutantId wins. For example, pollutantId 5 with a
         * Madad of id 5 takes that Madad's name and targets and keeps its own mode. With no match,
         * the object comes back unchanged.
         */
        fun getInversePollutantModeDrawMap(pollutantModeDrawMap: PollutantModeDrawMap, madadList: List<Madad>): PollutantModeDrawMap {
            //search Madad by pollutant id & return this pollutant
            return madadList.firstOrNull { it.madadId == pollutantModeDrawMap.pollutantId }?.let {
                return pollutantModeDrawMap.initialise( it.madadId, it.madadName, pollutantModeDrawMap.drawMapMode,*it.madadTargets)
            }
                    ?: pollutantModeDrawMap
        }

        /**
         * Several buttons share Pollutant or Index, and any unknown id also gives Index.
         */
        fun initDrawMapMode(@IdRes btResIdRes:Int):DrawMapMode = when(btResIdRes){
            R.id.btDailySummary-> DrawMapMode.Pollutant
            R.id.btForecast-> DrawMapMode.Forecast
            R.id.btIndex-> DrawMapMode.Index
            R.id.btMezahmim-> DrawMapMode.Pollutant
            R.id.btMeteo-> DrawMapMode.Meteorology
            R.id.btWater-> DrawMapMode.Pollutant
            R.id.btWaterIndex-> DrawMapMode.Index
            else-> DrawMapMode.Index
        }

    }
}
