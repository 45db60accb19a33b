/*
 * Backs a grid of a station's pollution monitors: it wraps a list of Monitor objects, hides some
 * entries by index, and builds one coloured tile per remaining entry. The constructors store the
 * list and call buildHiddenPositionsList, which records the indices to skip. getCount subtracts
 * those indices, and getItem maps a visible position back to a list index. getCustomView then
 * fills a recycled or new tile, either as a value with units or, for pollutant 19, as an arrow
 * drawn from the wind direction of pollutant 20. An info button opens a dialog whose texts come
 * from string resources named after the pollutant id.
 */
package daltara.max.appollution.modules.stationDashboard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import daltara.max.apiadapter.models.Monitor;
import daltara.max.apiadapter.models.Station;
import daltara.max.appollution.ApplicationMy;
import daltara.max.appollution.R;
import daltara.max.appollution.configurations.AppConfig;
import daltara.max.appollution.utils.LogUtil;
import daltara.max.appollution.views.HelperMyViews;
import daltara.max.appollution.views.Pickers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdapterGridMonitors extends ArrayAdapter<Monitor> {

    private List<Monitor> monitorsList;

    /**
     * Indices into monitorsList of entries that are not shown, kept in ascending order because
     * buildHiddenPositionsList adds them while walking the list from index 0; getItem depends on
     * that order.
     */
    private List<Integer> hiddenPositions = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private Station station;

    /**
     * Sets no monitor list, station or inflater, so the other constructors are the ones that
     * prepare the adapter for getView.
     */
    public AdapterGridMonitors(Context context, int resource) {
        super(context, resource);
    }

    public AdapterGridMonitors(Context context, Station station) {
        super(context, R.layout.gv_item_monitor, station.getMonitors());
        this.station = station;
        this.monitorsList = station.getMonitors();
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        buildHiddenPositionsList();
    }

    /**
     * The station field stays null here; only the Station constructor sets it.
     */
    public AdapterGridMonitors(Context context, List<Monitor> monitors) {
        super(context, R.layout.gv_item_monitor, monitors);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.monitorsList = monitors;
        buildHiddenPositionsList();
    }

    /**
     * Rebuilds the hidden indices from scratch, so it must run again whenever monitorsList changes
     * size or order. Null entries are never added, so they still count in getCount.
     */
    public void buildHiddenPositionsList() {
        hiddenPositions.clear();
        LogUtil.i("Station's Pollutants Dashboard");
        for (int i = 0; i < monitorsList.size(); i++) {
            Monitor monitor = monitorsList.get(i);
            if (monitor != null) {
                // The check receives a single-element list holding 20 together with the monitor
                // itself; any monitor failing it is skipped by getItem.
                if (!monitor.isMonitorGoodToShowStationsList(Collections.singletonList(20), monitor)) {
                    hiddenPositions.add(i);
                }
            }
        }
    }

    public void removeUnusedMonitors() {

        for (int i = 0; i < this.monitorsList.size(); i++) {
            if (monitorsList.get(i) != null && !monitorsList.get(i).isMonitorGoodToShow(AppConfig.Companion.isShowNotValidMonitors())) {
                // Removes from the list in place. Stepping i back makes sure the element that
                // shifts into slot i is checked too. Null entries stay, as in the hidden list.
                monitorsList.remove(i);
                i--;
            }
        }
        // Removal shifts the later entries down, so the old hidden indices no longer match and are
        // rebuilt.
        buildHiddenPositionsList();
    }

    @Override
    public void notifyDataSetChanged() {
        // Only redraws; the hidden indices are not recomputed here.
        super.notifyDataSetChanged();
    }

    @Override
    public Context getContext() {
        return super.getContext();
    }

    @Override
    public int getCount() {
        // Example: 6 monitors with 2 hidden indices give a grid of 4 tiles.
        return monitorsList.size() - hiddenPositions.size();
    }

    @Override
    public Monitor getItem(int position) {
        // Each hidden index at or below the running position pushes it one step further. With
        // hidden indices [1, 3], position 2 passes 1 and becomes 3, then passes 3 and becomes 4.
        // This works only because the indices are ascending.
        for (Integer hiddenPosition : hiddenPositions) {
            if (hiddenPosition <= position) {
                position++;
            }
        }

        return super.getItem(position);
    }

    @Override
    public int getPosition(Monitor item) {
        // Returns the index in the underlying list, not the visible grid position that getItem
        // expects.
        return super.getPosition(item);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        return getCustomView(position, view, viewGroup);
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup viewGroup) {
        return getCustomView(position, view, viewGroup);
    }

    private View getCustomView(int position, View convertView, ViewGroup parent) {
        MonitorViewHolder viewHolder;
        // A Space that this method returned earlier carries no view holder tag, so it is replaced
        // by a freshly inflated tile rather than reused.
        if (convertView == null || convertView instanceof Space) {
            convertView = layoutInflater.inflate(R.layout.gv_item_monitor, parent, false);
            viewHolder = new MonitorViewHolder();
            viewHolder.tvMonitorName = convertView.findViewById(R.id.tvMonitorName);
            viewHolder.tvMonitorValue = convertView.findViewById(R.id.tvMonitorValue);
            viewHolder.tvMonitorPollutantId = convertView.findViewById(R.id.tvMonitorPollutantId);
            viewHolder.btPollutantInfo = convertView.findViewById(R.id.btPolutInf);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = ((MonitorViewHolder) convertView.getTag());
        }

        Monitor monitor = getItem(position);
        if (monitor != null && monitor.isMonitorGoodToShowStationsList(monitor)) {
            viewHolder.tvMonitorName.setText(monitor.getName());
            // The pollutant id is written into its own text view on every bind, so a recycled tile
            // never shows the previous id.
            viewHolder.tvMonitorPollutantId.setText("" + monitor.getPollutantId());

            //if "K" line - add monitor K to monitor name
            if (19 == monitor.getPollutantId()) {
                // The pollutant 20 monitor is looked up on the station, so this branch needs the
                // Station constructor.
                Monitor monitorK = station.getMonitorByPollutantId(20);
                String wordsK = "";
                String monitorKAlias = "";
                if (monitorK != null && monitorK.isMonitorGoodToShow(AppConfig.Companion.isShowNotValidMonitors())) {
                    wordsK = monitorK.getName();
                    // Removes every substring of pollutant 20's name that matches a word of this
                    // monitor's name. Example: names "A B" and "A C" leave " C", so the tile reads
                    // "A B +  C".
                    for (String wordName : monitor.getName().split(" ")) {
                        wordsK = wordsK.replace(wordName, "");
                    }
                    monitorKAlias = " " + "+" + " " + wordsK;
                }

                viewHolder.tvMonitorName.setText(monitor.getName() + monitorKAlias);

                //get wind direction for monitor K value
                float windDirection = getWindDirection(monitorK);

                // 400 is the value getWindDirection returns when no usable direction exists; a
                // real direction lies below 360.
                if (windDirection == 400) {
                    buildValueUnitNameRegularMonitorGridItem(convertView, viewHolder, monitor);
                } else {
                    buildValueNameBackgroundMonitorGridItem(convertView, viewHolder, monitor, windDirection);
                }
            } else {
                // A monitor without a latest value gets no new colour or value text here.
                if (monitor.getMonitorLatestValue() != null) {
                    buildValueUnitNameRegularMonitorGridItem(convertView, viewHolder, monitor);
                }
            }

            /**** set Info button onclick  ****/
            if (getStringResourceByName("whatIs_" + monitor.getPollutantId()) == null) {
                viewHolder.btPollutantInfo.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.btPollutantInfo.setVisibility(View.VISIBLE);
            }
            viewHolder.btPollutantInfo.setOnClickListener((View view) -> {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

                View aboutPollutantView = layoutInflater.inflate(R.layout.dialog_about_pollutant, null);
                alertDialogBuilder.setView(aboutPollutantView);

                TextView tvTitle = aboutPollutantView.findViewById(R.id.tvDTitle);
                tvTitle.setText(monitor.getAlias() + " - " + monitor.getName());
                tvTitle.setTextColor(Color.WHITE);
                tvTitle.setTextSize(18);

                ImageButton imgBtnCloseDialog = aboutPollutantView.findViewById(R.id.imgBtnClose);
                ((TextView) aboutPollutantView.findViewById(R.id.tvDWhatIs_ask)).setText(getStringResourceByName("whatIs_" + monitor.getPollutantId()));
                ((TextView) aboutPollutantView.findViewById(R.id.tvDWhere_ask)).setText(getStringResourceByName("where_" + monitor.getPollutantId()));
                ((ImageView) aboutPollutantView.findViewById(R.id.imgPollutant)).setImageResource(getContext().getResources().getIdentifier(getStringResourceByName("tmuna_" + monitor.getPollutantId()).toString(), "drawable", getContext().getPackageName()));
                ((TextView) aboutPollutantView.findViewById(R.id.tvDDamage_ask)).setText(getStringResourceByName("damage_" + monitor.getPollutantId()));

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();

                // The close button is wired after show, and it reaches the dialog through the
                // captured reference.
                imgBtnCloseDialog.setOnClickListener((View v1) -> {
                    alertDialog.dismiss();
                });
            });

        } else {
            LogUtil.e("created Space view for " + ((monitor != null) ? "[" + monitor.getPollutantId() + "]" + monitor.getName() : "notGoodMonitor") + "!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            // A blank Space still takes one grid slot, because getCount already counted this
            // position as visible.
            convertView = new Space(getContext());
        }
        return convertView;
    }

    private View buildValueUnitNameRegularMonitorGridItem(View convertView, MonitorViewHolder viewHolder, Monitor monitor) {
        // mutate() gives this tile its own drawable state, so setting its colour does not recolour
        // other tiles that load the same drawable.
        GradientDrawable bgShape = (GradientDrawable) getContext().getResources().getDrawable(R.drawable.background_monitor_custom_color).mutate();
        String valueColorHexString;
        // A redirect monitor takes its colour from the inverse redirect monitor's latest value, or
        // from 0 when none is found or it has no latest value yet. Validity is not passed in this
        // branch.
        if (monitor.isRedirectMonitor()) {
            Monitor monitorInvertRedirect = station.getMonitorByPollutantId(monitor.getPollutantId(), true);
            valueColorHexString = Pickers.getColorHexByValAndPollId(monitorInvertRedirect != null && monitorInvertRedirect.getMonitorLatestValue() != null ? monitorInvertRedirect.getMonitorLatestValue().getValue() : 0, monitor.getPollutantId());
        } else {
            valueColorHexString = Pickers.getColorHexByValAndPollId(monitor.getMonitorLatestValue().getValue(), monitor.getMonitorLatestValue().isValid(), monitor.getPollutantId());
        }
        bgShape.setColor(Color.parseColor(valueColorHexString));

        //set text color derived from the background color
        String textColorHexString = HelperMyViews.getColorHexByPercent_ByBackgroundColor(null, valueColorHexString);

        int textColorInt = Color.parseColor(textColorHexString);
        viewHolder.tvMonitorValue.setTextColor(textColorInt);
        viewHolder.tvMonitorName.setTextColor(textColorInt);


        //set value with units text
        String valueStr = monitor.getMonitorLatestValue().getValueStringRepresentationWithCheckIntOrFloat(monitor, true);
        viewHolder.tvMonitorValue.setText(HelperMyViews.designValUnits(valueStr, monitor.getUnits(), textColorHexString, null));

        //set the background color, and no arrow behind the value (a recycled arrow item has one)
        convertView.setBackground(bgShape);
        // Clears any arrow bitmap left behind when this view was last bound as a pollutant 19
        // tile.
        viewHolder.tvMonitorValue.setBackground(null);
        return convertView;
    }

    /**
     * Draws the value inside a 40 by 40 arrow bitmap built from the given direction, which lies in
     * the 0 to 360 range.
     */
    public View buildValueNameBackgroundMonitorGridItem(View convertView, MonitorViewHolder viewHolder, Monitor monitor, float windDirection) {

        //draw a background arrow with value
        String valueStringRepresentation = monitor.getMonitorLatestValue().getValueStringRepresentationWithCheckIntOrFloat(monitor, true);
        Bitmap arrowBitmap = HelperMyViews.drawArrowText(ApplicationMy.getAppContext(), 40, 40, valueStringRepresentation,
                ApplicationMy.getAppContext().getResources().getColor(R.color.white), windDirection);
        BitmapDrawable background = new BitmapDrawable(ApplicationMy.getAppContext().getResources(), arrowBitmap);
        viewHolder.tvMonitorValue.setBackground(background);

        // The value already appears on the bitmap, so the text is cleared to avoid showing it
        // twice.
        viewHolder.tvMonitorValue.setText("");

        //color background by pollutant color
        GradientDrawable bgShape = (GradientDrawable) getContext().getResources().getDrawable(R.drawable.background_monitor_custom_color).mutate();
        // The colour choice here passes no validity flag, unlike the regular tile builder.
        String valueColorHexString = Pickers.getColorHexByValAndPollId(monitor.getMonitorLatestValue().getValue(), monitor.getPollutantId());
        bgShape.setColor(Color.parseColor(valueColorHexString));
        convertView.setBackground(bgShape);

        //set text color derived from the background color
        String textColorHexString = HelperMyViews.getColorHexByPercent_ByBackgroundColor(null, valueColorHexString);
        viewHolder.tvMonitorName.setTextColor(Color.parseColor(textColorHexString));

        return convertView;
    }

    /**
     * Looks up a string resource by its name at runtime. Returns null when getIdentifier yields 0,
     * meaning no resource has that name; callers use this null to hide the info button.
     */
    private CharSequence getStringResourceByName(String aString) {
        String packageName = getContext().getPackageName();
        int resId = getContext().getResources().getIdentifier(aString, "string", packageName);
        if (resId == 0) {
            return null;
        } else {
            return getContext().getResources().getText(resId);
        }
    }

    private boolean isMonitorToShow(Monitor monitor) {
        return monitor.getPollutantId() != 0 && monitor.getPollutantId() != 20 &&
                monitor.getMonitorLatestValue() != null && monitor.isActive() &&
                monitor.getMonitorLatestValue().isValid() && monitor.getMonitorLatestValue().getValue() != -9999;
    }

    /**
     * Uses the latest value of the given monitor, which must pass the isMonitorGoodToShow(false)
     * check. Otherwise it returns the out-of-range 400 that getCustomView tests for.
     */
    private float getWindDirection(Monitor monitor) {
        SharedPreferences prefs = ApplicationMy.getContext().getSharedPreferences("Vaymaks", Context.MODE_PRIVATE);

        if (monitor != null && monitor.isMonitorGoodToShow(false)) {
            // The stored preference is tested as a regular expression built from the coming_from
            // string resource; a missing key reads as the empty string.
            if (prefs.getString("Coming From", "").matches(ApplicationMy.getContext().getString(R.string.coming_from))) {
                // Turns the direction around: a value of 350 gives 530 % 360 = 170.
                return (monitor.getMonitorLatestValue().getValue() + 180F) % 360;
            } else {
                // Only wraps the value: 370 becomes 10, and 90 stays 90.
                return monitor.getMonitorLatestValue().getValue() % 360;
            }
        } else {
            return 400;
        }
    }

    /**
     * Returns the adapter's own list reference, so any change made through it is seen by getCount
     * and getItem.
     */
    public List<Monitor> getMonitorsList() {
        return monitorsList;
    }

    /**
     * The hidden indices are not rebuilt here; getCount and getItem keep using the old ones until
     * buildHiddenPositionsList is called.
     */
    public void setMonitorsList(List<Monitor> monitorsList) {
        this.monitorsList = monitorsList;
    }

    /**
     * Holds the tile's child views, stored as the view's tag so a recycled tile does not call
     * findViewById again.
     */
    private static class MonitorViewHolder {
        TextView tvMonitorName;
        TextView tvMonitorValue;
        TextView tvMonitorPollutantId;
        Button btPollutantInfo;
    }
}
