/*
 * Shows each monitor as one text row, its name followed by its latest value and units when it has
 * one.
 */
package daltara.max.appollution.modules.stationDashboard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import daltara.max.apiadapter.models.Monitor;
import daltara.max.appollution.views.HelperMyViews;

/**
 * A list row per monitor: its name and its latest value with units.
 */
public class AdapterMonitor extends ArrayAdapter<Monitor> {

    /**
     * getCount and getItem read this field, not ArrayAdapter's stored list, so setMonitorList
     * swaps the rows without touching the base list.
     */
    private List<Monitor> monitorList;

    public AdapterMonitor(Context context, List<Monitor> monitorList) {
        super(context, android.R.layout.simple_list_item_1, monitorList);
        this.monitorList = monitorList;
    }

    public void setMonitorList(List<Monitor> monitorList) {
        this.monitorList = monitorList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return monitorList.size();
    }

    @Override
    public Monitor getItem(int position) {
        return monitorList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class inflates or reuses simple_list_item_1, whose root is a TextView; its text
        // is then replaced below.
        TextView row = (TextView) super.getView(position, convertView, parent);
        Monitor monitor = getItem(position);
        row.setText(monitor.getName() + ": ");
        // Without a latest value the row reads just the name and ": ".
        if (monitor.getMonitorLatestValue() != null) {
            row.append(HelperMyViews.designValUnits(monitor.getMonitorLatestValue().getValueStringRepresentationWithCheckIntOrFloat(monitor, true),
                    monitor.getUnits(), null, null));
        }
        return row;
    }
}
