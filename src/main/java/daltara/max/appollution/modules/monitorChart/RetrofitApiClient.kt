package daltara.max.appollution.modules.monitorChart

import daltara.max.appollution.ApplicationMy
import daltara.max.appollution.R
import daltara.max.appollution.modules.smellHazard.HeadersInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The Retrofit of the chart screens' own APIs (units) on the app's host, with its headers.
 */
object RetrofitApiClient {
    val client: Retrofit? by lazy {
        val context = ApplicationMy.getAppContext()
        Retrofit.Builder()
            .baseUrl(context.getString(R.string.HostName))
            .addConverterFactory(GsonConverterFactory.create())
            .client(OkHttpClient.Builder()
                .addInterceptor(HeadersInterceptor(context.getString(R.string.authHeader), context.getString(R.string.DB_Source))).build())
            .build()
    }
}
