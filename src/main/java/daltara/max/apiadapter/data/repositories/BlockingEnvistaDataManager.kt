package daltara.max.apiadapter.data.repositories

import daltara.max.apiadapter.data.remote.RemoteEnvistaDataStore
import daltara.max.apiadapter.models.Station
import daltara.max.apiadapter.utils.LogUtil
import java.util.Date

/**
 * Blocking data requests for coroutines on the IO dispatcher.
 */
object BlockingEnvistaDataManager {
    private val remoteEnvistaDataStore = RemoteEnvistaDataStore()

    /**
     * Fills station.indexDataSet with the daily index of date and returns the station; on a
     * failure the station keeps what it had.
     */
    fun getStationDailyIndex(station: Station, date: Date): Station =
        try {
            remoteEnvistaDataStore.getStationDailyIndex(station, date).toBlocking().first()
        } catch (e: RuntimeException) {
            LogUtil.e("getStationDailyIndex ${station.stationId}: $e")
            station
        }
}
