/*
 * Reacts to the physical/virtual station toggle. It sets that flag on the shared static pollutant
 * draw mode and reloads the menu list for the last pressed mode button. It then maps the draw mode
 * through that list and redraws the stations.
 */
package daltara.max.appollution.modules.map;

import com.nex3z.togglebuttongroup.SingleSelectToggleGroup;

import daltara.max.appollution.R;
import daltara.max.appollution.configurations.AppConfig;
import daltara.max.appollution.models.PollutantModeDrawMap;

class ToggleCheckedListener implements SingleSelectToggleGroup.OnCheckedChangeListener {
    final MapGoogleMeteoFragment fragment;
    ToggleCheckedListener(MapGoogleMeteoFragment mapGoogleMeteoFragment) {
        fragment = mapGoogleMeteoFragment;
    }

    public void onCheckedChanged(SingleSelectToggleGroup group, int checkedId) {
        // The flag is set first because the menu getters below receive the updated draw mode. Any
        // other id leaves the flag as it was, but the menu is still reloaded and the stations
        // redrawn.
        switch (checkedId) {
            case R.id.choice_Physical:
                MapBaseFragment.pollutantModeDrawMap.setPhysicalStation(true);
                break;
            case R.id.choice_Virtual:
                MapBaseFragment.pollutantModeDrawMap.setPhysicalStation(false);
                break;
            default:
                break;
        }
        // If the last pressed button is none of these three, listMadads keeps its previous list.
        switch (fragment.btnlastPressed.getId()) {
            case R.id.btDailySummary:
                fragment.listMadads =
                        AppConfig.Companion.getIndexModeMenu(MapBaseFragment.pollutantModeDrawMap);
                break;
            case R.id.btForecast:
                fragment.listMadads =
                        AppConfig.Companion.getPollutantsModeMenu(MapBaseFragment.pollutantModeDrawMap);
                break;
            case R.id.btMeteo:
                fragment.listMadads =
                        AppConfig.Companion.getMeteoModeMenu(MapBaseFragment.pollutantModeDrawMap);
                break;
        }
        // The global mode is replaced by this result, so the redraw uses the pollutant id chosen
        // through the new menu list.
        MapBaseFragment.pollutantModeDrawMap = PollutantModeDrawMap.Utils
                .getInversePollutantModeDrawMap(MapBaseFragment.pollutantModeDrawMap, fragment.listMadads);
        fragment.drawStationsFromGlobalRegions(MapBaseFragment.pollutantModeDrawMap.getPollutantId());
    }
}
