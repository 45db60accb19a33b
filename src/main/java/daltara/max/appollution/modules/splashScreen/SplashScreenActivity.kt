/*
 * Shows the splash layout while one RxJava chain on an io thread loads the regions and, with each
 * emitted result, the factor ranges into Pickers' cache. Whether the chain completes or fails, the
 * map opens on the UI thread and the splash finishes.
 */
package daltara.max.appollution.modules.splashScreen

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import daltara.max.apiadapter.data.EnvistaDataManager
import daltara.max.apiadapter.data.PollutantsInfoManager
import daltara.max.apiadapter.models.bao.MonitorsRangesInfo
import daltara.max.apiadapter.network.ApiClient
import daltara.max.apiadapter.utils.atLeast
import daltara.max.appollution.R
import daltara.max.appollution.modules.map.MapGoogleActivity
import daltara.max.appollution.utils.LogUtil
import daltara.max.appollution.views.Pickers
import rx.Subscription
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * The splash: shown for at least a second while the app loads its data (the regions with their latest
 * data and index, the pollutants info and the colour ranges), then opens the map. Like AdminActivity,
 * it must be started with EXTRA_DATA.
 */
class SplashScreenActivity : AppCompatActivity() {

    private var loading: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Checked before the layout is set, so a start without the extra fails at once.
        if (intent.extras?.containsKey(EXTRA_DATA) != true) {
            throw UnsupportedOperationException("Activity should be started with $EXTRA_DATA")
        }
        setContentView(R.layout.activity_splash_screen)
        PollutantsInfoManager.getInstance()
        loading = EnvistaDataManager.getInstance().getRegionsWithLatestDataAndIndex()
                .doOnNext { regions ->
                    LogUtil.i("loaded ${regions.regions.size} regions, ${regions.regions.sumOf { it.stationsList.size }} stations")
                    // execute() blocks the io thread; an exception thrown here is routed to the
                    // error callback, which still opens the map.
                    Pickers.FactorsRangesCache.CACHE = MonitorsRangesInfo(ApiClient.getApi().factorsRanges.execute().body())
                }
                .toCompletable()
                .atLeast(MIN_SHOW_MILLIS, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe({}, { e ->
                    LogUtil.e("loading failed: $e")
                    // A failed load is only logged; the app goes on to the map without the data.
                    runOnUiThread { openMap() }
                }, { runOnUiThread { openMap() } })
    }

    override fun onDestroy() {
        // Unsubscribing stops the callbacks, so openMap is not called on a destroyed activity.
        loading?.unsubscribe()
        super.onDestroy()
    }

    private fun openMap() {
        startActivity(Intent(this, MapGoogleActivity::class.java))
        // Finishing removes the splash, so back from the map does not show it again.
        finish()
    }

    companion object {
        private const val EXTRA_DATA = "EXTRA_DATA"
        private const val MIN_SHOW_MILLIS = 1000L
    }
}
