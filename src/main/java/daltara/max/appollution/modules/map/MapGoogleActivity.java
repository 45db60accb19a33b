/*
 * Map screen activity that, on top of MapBaseActivity, asks Google Play for an immediate in-app
 * update when created and resumes an update already in progress on every resume. It sends a
 * favourites menu tap to the station details fragment when the back stack is not empty, and passes
 * other items to the base class. A result for request 22 reapplies the saved tile provider to the
 * map fragment. Any update result other than OK or canceled runs the update check again.
 */
package daltara.max.appollution.modules.map;

import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import daltara.max.appollution.R;
import daltara.max.appollution.utils.LogUtil;

public class MapGoogleActivity extends MapBaseActivity {

    /**
     * Tags the update flow so that onActivityResult can tell its result apart from others, such as
     * request 22.
     */
    private static final int IMMEDIATE_APP_UPDATE_REQ_CODE = 124;

    /**
     * Set in onCreate before checkUpdate; onResume also relies on it, and onResume always comes
     * after onCreate.
     */
    private AppUpdateManager appUpdateManager;


    public interface OnMarkerMyDismissListener {
        void OnMarkerMyDismiss();
    }

    /**
     * Forwards the drawer position to SelectItem unchanged.
     */
    public void onNavigationDrawerItemSelectedd(int position) {
        SelectItem(position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.e("savedInstanceState.isNull="+savedInstanceState);
        super.onCreate(savedInstanceState);

        appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
        checkUpdate();

    }

    private void checkUpdate(){
        // The query is asynchronous, and this listener runs only on success, so a failed query
        // starts no update.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {

            // An available update starts the flow only when the immediate type is allowed, while
            // an update that is already in progress is resumed regardless.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                startUpdateFlow(appUpdateInfo);
            } else if(appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS){
                startUpdateFlow(appUpdateInfo);
            }
        });
    }

    private void startUpdateFlow(AppUpdateInfo appUpdateInfo) {
        try {
            appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.IMMEDIATE,
                    MapGoogleActivity.this,
                    IMMEDIATE_APP_UPDATE_REQ_CODE);
        } catch (IntentSender.SendIntentException e) {
            // The exception is only printed, and the activity carries on without the update
            // screen.
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LogUtil.e("");

    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.e("");

        // Asks again on every resume, so an immediate update that is still in progress returns to
        // its full-screen flow.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo ->
        {

            if (appUpdateInfo.updateAvailability()
                    == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                // If an in-app update is already running, resume the update.
                try {
                    appUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            AppUpdateType.IMMEDIATE,
                            this,
                            IMMEDIATE_APP_UPDATE_REQ_CODE);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtil.e(item.getTitle().toString());
        if (item.getItemId() == R.id.menu_Map) {
            return super.onOptionsItemSelected(item);
        } else if (item.getItemId() == R.id.menu_MyStations) {
            return super.onOptionsItemSelected(item);
        } else if (item.getItemId() == R.id.menu_Wind) {
            return super.onOptionsItemSelected(item);
        } else if (item.getItemId() == R.id.menu_StationFav) {
            FragmentManager fm = getSupportFragmentManager();
            // with fragments on the back stack the item goes to the station details fragment
            if (fm.getBackStackEntryCount() >= 1) {
                Fragment stationFragment = fm.findFragmentByTag("FragmentAboutTahana");
                if (stationFragment != null) {
                    stationFragment.onOptionsItemSelected(item);
                }
                return true;
            } else {
                return super.onOptionsItemSelected(item);
            }
        } else if (item.getItemId() == R.id.menu_List) {
            return super.onOptionsItemSelected(item);
        } else if (item.getItemId() == R.id.menu_Reports) {
            return super.onOptionsItemSelected(item);
        }
        // Ids not listed above also go to the base class.
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this activity's reference to the map fragment on destroy.
        if (fragmentMap != null)
            fragmentMap = null;
    }

    @Override
    protected void initViews() {
        LogUtil.e("");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {

        // Request 22 with RESULT_OK reads the TILE_PROVIDER int from the private "Vaymaks"
        // preferences, using 1 when it is unset, and applies it through fragmentMap.setMapType.
        if (requestCode == 22) {
            if (resultCode == RESULT_OK) {
                SharedPreferences sharedPref = getSharedPreferences("Vaymaks", MODE_PRIVATE);
                int tile_provider = sharedPref.getInt("TILE_PROVIDER", 1);
                fragmentMap.setMapType(tile_provider);
            }
        }

        // Because 22 is not the update code, its result also reaches super.onActivityResult in the
        // else branch.
        if (requestCode == IMMEDIATE_APP_UPDATE_REQ_CODE) {

            // handle callback
            if (resultCode == RESULT_CANCELED) {
                Log.d("pttt", "Update canceled by user! Result Code:" + resultCode);
            } else if (resultCode == RESULT_OK) {
                Log.d("pttt", "Update canceled by user! Result Code:" + resultCode);
            } else {
                // Any result other than canceled or OK runs checkUpdate again, which offers the
                // update anew.
                Log.d("pttt", "Update canceled by user! Result Code:" + resultCode);
                checkUpdate();
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
