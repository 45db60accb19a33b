/*
 * Lazily builds and caches one Retrofit service for the Envista API, rebuilding it whenever
 * EnviApi's host name differs from the one it was built for. Requests pass through an OkHttp
 * interceptor that adds headers, and responses are parsed by Gson with a custom date adapter.
 */
package daltara.max.apiadapter.network;

import com.google.gson.GsonBuilder;

import daltara.max.apiadapter.EnviApi;
import daltara.max.apiadapter.security.AuthHeader;
import daltara.max.apiadapter.utils.ImprovedDateTypeAdapter;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the Retrofit client of the Envista API, built for the host that EnviApi names. Each request
 * carries EnviApi's current credentials and data source.
 */
public class ApiClient {
    private static EnviApiService api;
    private static String apiHost;

    public static synchronized EnviApiService getApi() {
        // Synchronized so two threads cannot build clients at once; the host check makes a host
        // switch take effect on the next getApi call.
        if (api == null || !EnviApi.getHostName().equals(apiHost)) {
            apiHost = EnviApi.getHostName();
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
                Request.Builder request = chain.request().newBuilder();
                // Credentials and data source are read for each request, not at build time, so
                // changing them needs no rebuild; each header is left out when its value is null.
                AuthHeader authHeader = EnviApi.getAuthHeader();
                if (authHeader != null) {
                    request.header("Authorization", authHeader.getValue());
                }
                if (EnviApi.getDbSource() != null) {
                    request.header("envi-data-source", EnviApi.getDbSource());
                }
                return chain.proceed(request.build());
            }).build();
            api = new Retrofit.Builder()
                    .baseUrl(apiHost)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                            .registerTypeAdapterFactory(ImprovedDateTypeAdapter.Companion.getFACTORY()).create()))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(EnviApiService.class);
        }
        return api;
    }
}
