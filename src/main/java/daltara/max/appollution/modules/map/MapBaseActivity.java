/*
 * Hosts the main screen. onCreate sets the toolbar and wires the navigation drawer. On a fresh
 * start it puts either a web page or the flavour's map into content_frame, then may show the
 * policy dialog. Drawer picks are matched by their label text in SelectItem. Option-menu picks add
 * lists, messages or reports over the map, and the Map item clears the back stack to reveal it
 * again. Subclasses supply initViews, which runs last in onCreate, after fragmentMap is settled.
 */
package daltara.max.appollution.modules.map;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import daltara.max.appollution.BuildConfig;
import daltara.max.appollution.R;
import daltara.max.appollution.fragments.FragmentGridReports;
import daltara.max.appollution.modules.adminActivity.AdminActivity;
import daltara.max.appollution.modules.alerts_forecasts.MessagesFragment;
import daltara.max.appollution.managers.SharedPreferencesManager;
import daltara.max.appollution.modules.contactUs.ContactUsFragment;
import daltara.max.appollution.modules.favoriteLocations.FavoriteStationsFragment;
import daltara.max.appollution.modules.forecast.ForecastFragment;
import daltara.max.appollution.modules.navigationDrawer.NavigationDrawerFragment;
import daltara.max.appollution.modules.policy.PolicyFragment;
import daltara.max.appollution.modules.smellHazard.FirstQuestionFragment;
import daltara.max.appollution.modules.smellHazard.StartScreenFragment;
import daltara.max.appollution.modules.stationsList.StationsListFragment;
import daltara.max.appollution.modules.webView.WebViewFragment;

/**
 * The main screen: a toolbar with the option menu, the navigation drawer and, in content_frame, the
 * flavour's map. The other screens open over the map in content_frame.
 */
public abstract class MapBaseActivity extends AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    public NavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * Null when the web page fills content_frame. It is set from MapFactory on a fresh start, and
     * looked up by MAP_TAG after recreation.
     */
    protected MapBaseFragment fragmentMap;
    /**
     * The tag the map is added under, so that the same fragment can be found again after the
     * activity is recreated.
     */
    private static final String MAP_TAG = "map";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The drawer fragment comes from the layout itself, so it already exists when setUp is
        // given the drawer layout and toolbar.
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, findViewById(R.id.drawer_layout), toolbar);

        // After recreation the fragment manager restores content_frame by itself, and adding a map
        // again would stack a second one on top.
        if (savedInstanceState == null) {
            if (WebViewFragment.isHaveWebView()) {
                // The web page replaces the regular map.
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, WebViewFragment.newInstance()).commit();
            } else {
                fragmentMap = MapFactory.getMap(BuildConfig.FLAVOR);
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragmentMap, MAP_TAG).commit();
            }
            // The policy dialog is shown at launch only on a fresh start, and only if the saved
            // preference asks for it.
            if (SharedPreferencesManager.Companion.getInstance().isShowPolicyFragmentOnLaunch()) {
                PolicyFragment.showPolicyFragmentDialog(getSupportFragmentManager());
            }
        } else {
            // Other screens may lie over the map in content_frame.
            fragmentMap = (MapBaseFragment) getSupportFragmentManager().findFragmentByTag(MAP_TAG);
        }
        // initViews runs after fragmentMap has been assigned or looked up, so subclasses can use
        // it there.
        initViews();
    }

    protected abstract void initViews();

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        SelectItem(position);
    }

    /**
     * Opens the screen of the drawer item at this position (R.array.drawer_items).
     */
    public void SelectItem(int position) {
        // The position indexes R.array.drawer_items and the match is on the exact label text. The
        // array's labels and these strings must stay equal, and a label not listed here does
        // nothing.
        String item = getResources().getStringArray(R.array.drawer_items)[position];
        if (item.equals("Admin")) {
            AdminActivity.Companion.start(this);
        } else if (item.equals("Contact us")) {
            ContactUsFragment.Companion.showFragment(getSupportFragmentManager(), true);
        } else if (item.equals("Policy")) {
            PolicyFragment.showPolicyFragmentDialog(getSupportFragmentManager(), true);
        } else if (item.equals("Forecast")) {
            ForecastFragment.Companion.showFragment(getSupportFragmentManager(), true);
        } else if (item.equals("Report a smell")) {
            // The intro is skipped once the user asked not to see it again.
            if (getSharedPreferences("Vaymaks", MODE_PRIVATE).getBoolean("false", false)) {
                // The question is added over the map with a back-stack entry named by its class,
                // so Back returns to the map.
                Fragment question = FirstQuestionFragment.Companion.newInstance();
                getSupportFragmentManager().beginTransaction().add(R.id.content_frame, question)
                        .addToBackStack(question.getClass().getName()).commit();
            } else {
                // Without the saved flag, the intro screen is shown first.
                StartScreenFragment.Companion.showFragment(getSupportFragmentManager(), true);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.option_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_Map) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. That leaves only what
            // onCreate added without a back-stack entry: the map or the web page.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            return true;
        } else if (item.getItemId() == R.id.menu_List) {
            StationsListFragment.showFragment(getSupportFragmentManager());
            return true;
        } else if (item.getItemId() == R.id.menu_MyStations) {
            FavoriteStationsFragment.showFragment(getSupportFragmentManager());
            return true;
        } else if (item.getItemId() == R.id.menu_Messages) {
            // Messages flip in as a card, and the reverse pair of animations plays on Back. They
            // are added rather than replaced, so the map stays alive underneath.
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out,
                            R.animator.card_flip_left_in, R.animator.card_flip_left_out)
                    .add(R.id.content_frame, MessagesFragment.Companion.newInstance(), MessagesFragment.TAG)
                    .addToBackStack(MessagesFragment.TAG)
                    .commit();
            return true;
        } else if (item.getItemId() == R.id.menu_Reports) {
            FragmentGridReports.showFragment(getSupportFragmentManager(), FragmentGridReports.newInstance());
            return true;
        }
        // Menu items not handled above go to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
