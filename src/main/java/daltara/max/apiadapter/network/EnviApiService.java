package daltara.max.apiadapter.network;

import daltara.max.apiadapter.models.TimeServer;
import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The Envista REST API.
 */
public interface EnviApiService {

    @GET("v1/envista/time")
    Call<TimeServer> getTimeServer();
}
