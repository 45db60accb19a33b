/*
 * Wraps the region list that the regions endpoint returns and offers a callback-based fetch of it.
 * The fetch asks for stations and for the unit conversion EnviApi reports, and hands the parsed
 * result, or null, to one listener.
 */
package daltara.max.apiadapter.models;

import daltara.max.apiadapter.EnviApi;
import daltara.max.apiadapter.network.ApiClient;
import daltara.max.apiadapter.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All regions of the network with their stations. source names the store the list came from.
 */
public class Regions {
    private List<Region> regions = new ArrayList<>();

    /**
     * Transient, so Gson neither reads nor writes it; callers set it after loading.
     */
    public transient String source;

    public Regions() {
    }

    public List<Region> getRegions() {
        return regions;
    }

    /**
     * Fetches the regions with their stations. The listener gets null on any failure.
     */
    public static void getRegions(final RegionsReceivedListener regionsReceivedListener) {
        ApiClient.getApi().getRegions(true, EnviApi.getUnitConvertionIds()).enqueue(new Callback<Regions>() {
            @Override
            public void onResponse(Call<Regions> call, Response<Regions> response) {
                // A non-success status is only logged; Retrofit leaves body() null for such
                // responses, so the listener then receives null.
                if (!response.isSuccessful()) {
                    LogUtil.e("getRegions NotSuccessful " + call.request().url() + " " + response.code() + "-" + response.message());
                }
                regionsReceivedListener.onRegionsReceivedListener(response.body());
            }

            @Override
            public void onFailure(Call<Regions> call, Throwable t) {
                LogUtil.e("getRegions " + call.request().url() + " " + t);
                regionsReceivedListener.onRegionsReceivedListener(null);
            }
        });
    }

    public interface RegionsReceivedListener {
        void onRegionsReceivedListener(Regions regions);
    }
}
