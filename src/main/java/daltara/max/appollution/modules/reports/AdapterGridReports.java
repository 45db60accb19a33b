package daltara.max.appollution.modules.reports;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import daltara.max.appollution.R;
import daltara.max.appollution.utils.ConstAppollution;
import daltara.max.appollution.utils.ResourceUtils;

/**
 * The tiles of the reports grid: one a report, in reportId order, each showing the string named
 * after its report.
 */
public class AdapterGridReports extends BaseAdapter {

    private final Context context;

    public AdapterGridReports(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return ConstAppollution.Reports.values().length;
    }

    @Override
    public ConstAppollution.Reports getItem(int position) {
        return ConstAppollution.Reports.values()[position];
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).reportId();
    }

    /**
     * The parent may be null (a tile made only to be clicked).
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tile = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_grid_report, parent, false));
        tile.setText(ResourceUtils.INSTANCE.getStringResourceByName(getItem(position).name()));
        return tile;
    }
}
