/*
 * Shows a list of favourite stations as cards in one of two layouts. A station with a latest index
 * gets the index card; any other station gets the monitors card. getItemViewType picks the layout
 * for each position, onCreateViewHolder inflates the matching holder, and onBindViewHolder hands
 * the station to that holder's bindTo. The base holder wires both clicks to the shared listener,
 * paints the card white and fills in the id and name. Each subclass calls super first and then
 * fills in the value area.
 */
package daltara.max.appollution.modules.favoriteLocations

import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import daltara.max.apiadapter.models.Monitor
import daltara.max.apiadapter.models.Station
import daltara.max.appollution.ApplicationMy
import daltara.max.appollution.BuildConfig
import daltara.max.appollution.R
import daltara.max.appollution.configurations.AppConfig
import daltara.max.appollution.utils.ConstAppollution
import daltara.max.appollution.utils.DateUtil
import daltara.max.appollution.views.HelperMyViews
import daltara.max.appollution.views.Pickers

class FavoriteStationsRecyclerAdapter(favoriteStations: List<Station>,
                                      onFavoriteStationClickListener: OnFavoriteStationClickListener) :
    RecyclerView.Adapter<FavoriteStationsRecyclerAdapter.FavoriteStationHolder>() {

    /**
     * Public and mutable, and read on every getItemCount and getItem call. Assigning a new list
     * through this plain property does not notify the RecyclerView by itself.
     */
    var favoriteStations: List<Station> = favoriteStations
    var onFavoriteStationClickListener: OnFavoriteStationClickListener = onFavoriteStationClickListener
    /**
     * Two distinct view-type codes. onCreateViewHolder recognises only these two values.
     */
    private val indexItemViewType: Int = 0b01
    private val monitorItemViewType: Int = 0b10

    override fun getItemViewType(position: Int): Int {
        // The choice rests only on whether indexLatest is null. A station whose index exists but
        // holds the invalid sentinel still gets the index card, and FavoriteIndexStationHolder
        // then shows dashes.
        return if(getItem(position).indexLatest != null) indexItemViewType else monitorItemViewType
    }

    override fun getItemCount(): Int { return favoriteStations.size }

    /**
     * Throws IndexOutOfBoundsException if the position is outside the current list.
     */
    fun getItem(position: Int): Station { return this.favoriteStations.get(position) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoriteStationHolder {
        // Stays unset unless viewType matches one of the two codes, and returning an unset
        // lateinit throws UninitializedPropertyAccessException. Only getItemViewType supplies
        // these codes.
        lateinit var favoriteStationHolder: FavoriteStationHolder
        if(viewType == indexItemViewType) {
            val cellView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_favorite_index_station,
                parent, false)
            favoriteStationHolder = FavoriteIndexStationHolder(cellView)
        } else if(viewType == monitorItemViewType) {
            val cellView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_favorite_monitors_station,
                parent, false)
            favoriteStationHolder = FavoriteMonitorsStationHolder(cellView)
        }
        return favoriteStationHolder
    }


    override fun onBindViewHolder(holder: FavoriteStationHolder, position: Int) {
        // Binding runs again each time a holder is recycled, so the click listeners are replaced
        // and always report the station now shown.
        holder.bindTo(getItem(position), this.onFavoriteStationClickListener)
    }

    /**
     * One callback serves both the card tap and the delete button. The receiver tells them apart
     * by the View it gets: the cell root or imgBtDel.
     */
    interface OnFavoriteStationClickListener {
        fun onFavoriteStationClick(v: View, station: Station)
    }

    /**
     * Resolves every child id in the constructor, so both item layouts must contain all of these
     * ids. Subclasses look up the same ids again in their own private fields.
     */
    open class FavoriteStationHolder(private var cellView: View) : RecyclerView.ViewHolder(cellView) {

        private val llItemContent: LinearLayout = cellView.findViewById(R.id.itemContent)
        private val tvStationId: TextView = cellView.findViewById(R.id.tvStationId)
        private val tvStationName: TextView = cellView.findViewById(R.id.tvStationName)
        private val llIndexValue: LinearLayout = cellView.findViewById(R.id.llIndexValue)
        private val tvMonitorName: TextView = cellView.findViewById(R.id.tvMonitorName)
        private val tvValue: TextView = cellView.findViewById(R.id.tvValue)
        private val tvDateTime: TextView = cellView.findViewById(R.id.tvDateTime)
        private val tvValueDescription: TextView = cellView.findViewById(R.id.tvValueDescription)
        private val imgBtDel: ImageButton = cellView.findViewById(R.id.imgBtDel)

        open fun bindTo(station: Station,
                        onFavoriteStationClickListener: OnFavoriteStationClickListener) {

            // attaching on click listeners
            cellView.setOnClickListener(object : View.OnClickListener {
                // The closure captures the station from this bind call, not from the adapter's
                // list, so a later change to the list is not seen until the next bind.
                override fun onClick(v: View?) {
                    onFavoriteStationClickListener.onFavoriteStationClick(cellView, station)
                }
            })

            imgBtDel.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    onFavoriteStationClickListener.onFavoriteStationClick(imgBtDel, station)
                }
            })

            val appCtx = ApplicationMy.getAppContext()
            val resources: Resources = appCtx.resources;
            // mutate() gives this view its own copy of the drawable state. Without it, setColor
            // would recolour every view sharing that drawable resource.
            val roundRect: GradientDrawable = resources.getDrawable(R.drawable.background_arc_border_customizable).mutate() as GradientDrawable;

            val itemBgColor: Int = resources.getColor(R.color.white)
            roundRect.setColor(itemBgColor);
            llItemContent.setBackground(roundRect);

            // The id goes through toInt() so it is printed as a whole number.
            tvStationId.text = station.stationId.toInt().toString()
            tvStationName.text = station.name
        }
    }

    /**
     * Card for stations that have an index. It shows the worst index value coloured by its
     * severity, or dashes when no valid value exists.
     */
    class FavoriteIndexStationHolder(private var cellView: View) : FavoriteStationHolder(cellView) {

        private val llItemContent: LinearLayout = cellView.findViewById(R.id.itemContent)
        private val tvStationId: TextView = cellView.findViewById(R.id.tvStationId)
        private val tvStationName: TextView = cellView.findViewById(R.id.tvStationName)
        private val llIndexValue: LinearLayout = cellView.findViewById(R.id.llIndexValue)
        private val tvMonitorName: TextView = cellView.findViewById(R.id.tvMonitorName)
        private val tvValue: TextView = cellView.findViewById(R.id.tvValue)
        private val tvDateTime: TextView = cellView.findViewById(R.id.tvDateTime)
        private val tvValueDescription: TextView = cellView.findViewById(R.id.tvValueDescription)
        private val imgBtDel: ImageButton = cellView.findViewById(R.id.imgBtDel)
        /**
         * Captured once, while the text colour still comes from the inflated layout. The invalid
         * branch overwrites the description colour, so the valid branch restores it from here on
         * recycled holders.
         */
        private val descriptionColors = tvValueDescription.textColors

        override fun bindTo(station: Station,
                            onFavoriteStationClickListener: OnFavoriteStationClickListener) {

            super.bindTo(station, onFavoriteStationClickListener)

            val appCtx = ApplicationMy.getAppContext()
            val resources: Resources = appCtx.resources

            // config stations index status
            if(station.indexLatest != null && station.indexLatest.worstIndex.indexValue !=
                ConstAppollution.InvalidValue) {
                val roundRect: GradientDrawable =
                    resources.getDrawable(R.drawable.background_arc_border_customizable).mutate() as GradientDrawable
                val iBgColor: String = station.indexLatest.worstIndex.color
                roundRect.setColor(Color.parseColor(iBgColor));
                llIndexValue.setBackground(roundRect);
                // The value is read for the current build flavor. The !! throws if it is null, and
                // toInt() drops any fraction.
                tvValue.text = station.indexLatest.worstIndex.getIndexValue(BuildConfig.FLAVOR)!!.toInt().toString()
                tvValueDescription.text = resources.getString(R.string.Air_Quality) +
                        " " + Pickers.getIndexDescriptionResource(station.indexLatest.worstIndex)
                tvValueDescription.setTextColor(descriptionColors)

                // text color hex
                val textColorHex: String = HelperMyViews.getColorHexByPercent_ByBackgroundColor(background= null,
                    backgroundHex = iBgColor)

                tvMonitorName.setTextColor(Color.parseColor(textColorHex));
                tvValue.setTextColor(Color.parseColor(textColorHex));

                tvDateTime.text = DateUtil.dateToString(station.indexLatest.date, 0)
            } else {

                val roundRect: GradientDrawable = resources.getDrawable(R.drawable.background_arc_border_customizable).mutate() as GradientDrawable;
                // The colour resource is read as a string so it can be parsed into the same hex
                // path as the index colour.
                val iBgColor: String = resources.getString(R.color.notValidMonitorColor)
                roundRect.setColor(Color.parseColor(iBgColor));
                llIndexValue.setBackground(roundRect);
                tvValue.text = "- - -"
                tvValueDescription.text = "- - -"
                tvDateTime.text = ""

                // text color hex
                val textColorHex: String = HelperMyViews.getColorHexByPercent_ByBackgroundColor(background = null,
                    backgroundHex = iBgColor)

                // The description is drawn in the background colour itself, while the value and
                // name get the derived contrasting colour.
                tvValueDescription.setTextColor(Color.parseColor(iBgColor))
                tvMonitorName.setTextColor(Color.parseColor(textColorHex));
                tvValue.setTextColor(Color.parseColor(textColorHex));
            }
        }
    }

    /**
     * Card for stations without an index. It lists the latest values of selected monitors on a
     * white panel.
     */
    class FavoriteMonitorsStationHolder(private var cellView: View) : FavoriteStationHolder(cellView) {
        private val llItemContent: LinearLayout = cellView.findViewById(R.id.itemContent)
        private val tvStationId: TextView = cellView.findViewById(R.id.tvStationId)
        private val tvStationName: TextView = cellView.findViewById(R.id.tvStationName)
        private val llIndexValue: LinearLayout = cellView.findViewById(R.id.llIndexValue)
        /**
         * Hidden once at construction and never shown again, so every bind of this holder keeps
         * the monitor name out of view.
         */
        private val tvMonitorName: TextView = cellView.findViewById<TextView>(R.id.tvMonitorName)
            .also {
                it.visibility = View.GONE
            }
        private val tvValue: TextView = cellView.findViewById(R.id.tvValue)
        private val tvDateTime: TextView = cellView.findViewById(R.id.tvDateTime)
        private val tvValueDescription: TextView = cellView.findViewById(R.id.tvValueDescription)
        private val imgBtDel: ImageButton = cellView.findViewById(R.id.imgBtDel)

        override fun bindTo(station: Station,
                            onFavoriteStationClickListener: OnFavoriteStationClickListener) {
            super.bindTo(station, onFavoriteStationClickListener)

            val appCtx = ApplicationMy.getAppContext()
            val resources: Resources = appCtx.resources;

            // best monitors to show
            var monitorsToShowString = String()

            // pollutant ids shown on the card
            val bestMonitors: MutableSet<Int> = mutableSetOf<Int>(15, 18, 37)
            // Collects only monitors whose pollutantId is in bestMonitors and that pass
            // isMonitorGoodToShow for the current AppConfig flag. Order follows station.monitors.
            val bestMonitorsEntities: ArrayList<Monitor> = arrayListOf<Monitor>()

            for (monitor in station.monitors) {
                if (bestMonitors.contains(monitor.pollutantId)) {
                    if (monitor.isMonitorGoodToShow(AppConfig.isShowNotValidMonitors)) {
                        bestMonitorsEntities.add(monitor)
                        // Appends one "name: value" line per kept monitor. If monitorLatestValue
                        // is null, string templating prints the word null.
                        monitorsToShowString +=
                            "${monitor.name}: ${monitor.monitorLatestValue?.getValueStringRepresentationWithCheckIntOrFloat(monitor,false)}\n"
                    }
                }
            }

            // Removes only the final newline. For example, "NO2: 12\nO3: 40\n" has its last
            // character dropped, giving "NO2: 12\nO3: 40". An empty string is left untouched.
            if (monitorsToShowString.length >= 2) {
                monitorsToShowString = monitorsToShowString.removeRange(
                    monitorsToShowString.length - 1, monitorsToShowString.length
                )
            }

            if(bestMonitorsEntities.isNotEmpty()) {
                val roundRect: GradientDrawable =
                    resources.getDrawable(R.drawable.background_arc_border_customizable).mutate() as GradientDrawable
                val iBgColor: String = resources.getString(R.color.white)
                roundRect.setColor(Color.parseColor(iBgColor));
                llIndexValue.setBackground(roundRect);
                tvValue.text = monitorsToShowString

                // text color hex
                val textColorHex: String = HelperMyViews.getColorHexByPercent_ByBackgroundColor(background = null,
                    backgroundHex = iBgColor)

                tvMonitorName.setTextColor(Color.parseColor(textColorHex));
                tvValue.setTextColor(Color.parseColor(textColorHex));

                // The timestamp comes from the first kept monitor only; the others may carry
                // different dates.
                tvDateTime.text = DateUtil.dateToString(bestMonitorsEntities[0].monitorLatestValue?.date, 0)
            } else {
                // Clears the panel and texts so a recycled holder shows nothing left over from a
                // station bound to it earlier.
                llIndexValue.background = null
                tvValue.text = ""
                tvDateTime.text = ""
            }
        }
    }
}
