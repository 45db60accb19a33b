package daltara.max.appollution.modules.stationDashboard

import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.fragment.app.FragmentActivity

/**
 * A list of charts: each item makes its own view.
 */
class ChartMonitorsAdapter(context: FragmentActivity?, items: ArrayList<ChartMonitorItem?>) :
    ArrayAdapter<ChartMonitorItem?>(context!!, 0, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View = getItem(position)!!.getView(parent)
}
