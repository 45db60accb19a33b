/*
 * Turns a station's monitors into an expandable list of titled groups and binds each monitor to a
 * coloured row or tile. setStation is the only place where groups are built, and every count, id
 * and bind reads the list it leaves, so a new station has to go through it. Colours come from
 * Pickers, by latest value, validity and pollutant id. Chart taps go to the listener given at
 * construction, while the info icon opens its dialog directly.
 */
package daltara.max.appollution.modules.stationDashboard;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemState;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import daltara.max.apiadapter.models.Monitor;
import daltara.max.apiadapter.models.Station;
import daltara.max.apiadapter.utils.PollutantUtils;
import daltara.max.appollution.R;
import daltara.max.appollution.configurations.AppConfig;
import daltara.max.appollution.models.Madad;
import daltara.max.appollution.models.PollutantModeDrawMap;
import daltara.max.appollution.modules.pollutantInfo.PollutantInfoFragment;
import daltara.max.appollution.views.HelperMyViews;
import daltara.max.appollution.views.MyViews.ExpandableItemIndicator;
import daltara.max.appollution.views.Pickers;

/**
 * The station's monitors that are good to show, in groups by kind: the index, the pollutants and the
 * meteorology (AppConfig's meteo menu). Index monitors are full-width rows, the others tiles a third
 * wide (child view type 3). A tap on an index row opens its index chart, on a tile or its chart icon
 * the monitor's chart; the info icon opens the pollutant's info.
 */
public class MonitorsByGroupExpandableAdapter extends AbstractExpandableItemAdapter<MonitorsByGroupExpandableAdapter.GroupViewHolder, MonitorsByGroupExpandableAdapter.MonitorViewHolder> {

    /**
     * Index rows call the three-argument method, always with isIndex true; tiles call the one that
     * takes the Monitor.
     */
    public interface OnMonitorItemClickListener {
        void onMonitorItemClick(Monitor monitor);

        void onMonitorItemClick(Station station, int pollutantId, boolean isIndex);
    }

    /**
     * getChildItemViewType returns one of these, and onBindChildViewHolder picks the click action
     * by it.
     */
    private static final int INDEX_VIEW_TYPE = 1;
    static final int MONITOR_VIEW_TYPE = 3;

    private final OnMonitorItemClickListener onMonitorItemClickListener;
    private final FragmentActivity activity;
    /**
     * Pairs of a group title and its monitors, in display order, holding only groups that have at
     * least one monitor.
     */
    private final List<Map.Entry<String, List<Monitor>>> groups = new ArrayList<>();
    private Station station;

    public MonitorsByGroupExpandableAdapter(Station station, RecyclerViewExpandableItemManager expandableItemManager,
                                            OnMonitorItemClickListener onMonitorItemClickListener, FragmentActivity activity) {
        this.onMonitorItemClickListener = onMonitorItemClickListener;
        this.activity = activity;
        // the expandable item manager's wrapper needs stable ids
        setHasStableIds(true);
        // setStation reads activity for the group titles, so activity has to be assigned before
        // this call.
        setStation(station);
    }

    public void setStation(Station station) {
        this.station = station;
        // Clearing first makes a second call replace the groups rather than add to them; a null
        // station leaves zero groups.
        groups.clear();
        if (station == null) {
            return;
        }
        // A monitor counts as meteorology when its pollutant id is in the meteo menu built for a
        // fresh PollutantModeDrawMap.
        List<Integer> meteoIds = Madad.getPollIdList(AppConfig.Companion.getMeteoModeMenu(new PollutantModeDrawMap()));
        List<Monitor> index = new ArrayList<>();
        List<Monitor> pollutants = new ArrayList<>();
        List<Monitor> meteo = new ArrayList<>();
        for (Monitor monitor : station.getMonitors()) {
            // Monitors that fail isMonitorGoodToShow are dropped from every group; the AppConfig
            // flag decides whether invalid monitors may still pass.
            if (!monitor.isMonitorGoodToShow(AppConfig.Companion.isShowNotValidMonitors())) {
                continue;
            }
            // The index test comes first, so an id such as 61 lands in the index group even if it
            // also appears in the meteo menu; an id in neither list goes to pollutants.
            if (PollutantUtils.isIndexPollutant(monitor.getPollutantId())) {
                index.add(monitor);
            } else if (meteoIds.contains(monitor.getPollutantId())) {
                meteo.add(monitor);
            } else {
                pollutants.add(monitor);
            }
        }
        // Empty groups are skipped, so positions shift: a station with only meteorology monitors
        // has that group at position 0.
        addGroup(R.string.IndexKlali, index);
        addGroup(R.string.group_pollutants, pollutants);
        addGroup(R.string.group_meteorology, meteo);
    }

    private void addGroup(int titleId, List<Monitor> monitors) {
        if (!monitors.isEmpty()) {
            groups.add(new AbstractMap.SimpleEntry<>(activity.getString(titleId), monitors));
        }
    }

    public Map.Entry<String, List<Monitor>> getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildCount(int groupPosition) {
        return groups.get(groupPosition).getValue().size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group id is its position, so after setStation drops a group the same id can name a
        // different group.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The channel id identifies the child, so a monitor keeps the same id across rebinds of
        // the same station.
        return getChild(groupPosition, childPosition).getChannelId();
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        // For example, pollutant 321 gives 1 (a full-width row); every pollutant and meteorology
        // monitor gives 3.
        return PollutantUtils.isIndexPollutant(getChild(groupPosition, childPosition).getPollutantId()) ? INDEX_VIEW_TYPE : MONITOR_VIEW_TYPE;
    }

    private Monitor getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getValue().get(childPosition);
    }

    @Override
    public GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        return new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_group_item_monitors, parent, false));
    }

    @Override
    public MonitorViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        // Both view types inflate the same layout; viewType is not read here.
        return new MonitorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_monitor, parent, false));
    }

    @Override
    public void onBindGroupViewHolder(GroupViewHolder holder, int groupPosition, int viewType) {
        holder.tvGroupName.setText(groups.get(groupPosition).getKey());
        ExpandableItemState expandState = holder.getExpandState();
        // The indicator is given the current state and whether that state changed since the last
        // bind.
        holder.indicator.setExpandedState(expandState.isExpanded(), expandState.hasExpandedStateChanged());
    }

    @Override
    public void onBindChildViewHolder(MonitorViewHolder holder, int groupPosition, int childPosition, int viewType) {
        Monitor monitor = getChild(groupPosition, childPosition);
        String colorHex = Pickers.getColorHexByValAndPollId(monitor.getMonitorLatestValue().getValue(),
                monitor.getMonitorLatestValue().isValid(), monitor.getPollutantId());
        // The text colour is worked out from the background hex so the name and value follow the
        // tile's colour.
        String textColorHex = HelperMyViews.getColorHexByPercent_ByBackgroundColor(null, colorHex);
        // mutate() gives this view its own drawable state, so setting the colour does not recolour
        // other views made from the same resource.
        GradientDrawable background = (GradientDrawable) ContextCompat.getDrawable(activity, R.drawable.background_monitor_custom_color).mutate();
        background.setColor(Color.parseColor(colorHex));
        holder.itemView.setBackground(background);
        holder.tvMonitorName.setText(monitor.getName());
        holder.tvMonitorName.setTextColor(Color.parseColor(textColorHex));
        holder.tvMonitorValue.setText(HelperMyViews.designValUnits(
                monitor.getMonitorLatestValue().getValueStringRepresentationWithCheckIntOrFloat(monitor, true),
                monitor.getUnits(), textColorHex, null));

        // One listener serves both the whole item and its chart icon, so the two taps always open
        // the same chart.
        View.OnClickListener openChart = viewType == INDEX_VIEW_TYPE
                ? v -> onMonitorItemClickListener.onMonitorItemClick(station, monitor.getPollutantId(), true)
                : v -> onMonitorItemClickListener.onMonitorItemClick(monitor);
        holder.itemView.setOnClickListener(openChart);
        holder.ivMonitorChart.setOnClickListener(openChart);
        // The info dialog opens on the activity's fragment manager, so it does not depend on the
        // listener.
        holder.ivPollutantInfo.setOnClickListener(v ->
                PollutantInfoFragment.showPollutantInfoFragmentDialog(monitor, activity.getSupportFragmentManager()));
    }

    /**
     * A tap on a group header expands or collapses it.
     */
    @Override
    public boolean onCheckCanExpandOrCollapseGroup(GroupViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        // Any tap on a header may toggle it, wherever it lands in the header.
        return true;
    }

    @Override
    public boolean getInitialGroupExpandedState(int groupPosition) {
        // Every group starts expanded.
        return true;
    }

    static class GroupViewHolder extends AbstractExpandableItemViewHolder {
        final TextView tvGroupName;
        final ExpandableItemIndicator indicator;

        GroupViewHolder(View itemView) {
            super(itemView);
            tvGroupName = itemView.findViewById(R.id.tvGroupName);
            indicator = itemView.findViewById(R.id.indicator);
        }
    }

    static class MonitorViewHolder extends AbstractExpandableItemViewHolder {
        final TextView tvMonitorName;
        final TextView tvMonitorValue;
        final View ivPollutantInfo;
        final View ivMonitorChart;

        MonitorViewHolder(View itemView) {
            super(itemView);
            tvMonitorName = itemView.findViewById(R.id.tvMonitorName);
            tvMonitorValue = itemView.findViewById(R.id.tvMonitorValue);
            ivPollutantInfo = itemView.findViewById(R.id.ivPollutantInfo);
            ivMonitorChart = itemView.findViewById(R.id.ivMonitorChart);
        }
    }
}
