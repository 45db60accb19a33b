/*
 * Declares the ESCIL token login, a POST to v1/login answered with a LoginResponseModel, and
 * builds its Retrofit client.
 */
package daltara.max.appollution.modules.login

import daltara.max.appollution.ApplicationMy
import daltara.max.appollution.R
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.POST

/**
 * The token login of the ESCIL flavour.
 */
interface LoginApiESCIL {
    @POST("v1/login")
    fun anyLoginPromise(): Call<LoginResponseModel>

    companion object {
        // Builds a new client on each call, with the HostName base URL, Gson decoding and no extra
        // headers; Retrofit needs that URL to end in "/". It reads ApplicationMy's context, so the
        // app must have started.
        fun getApi(): LoginApiESCIL = Retrofit.Builder()
                .baseUrl(ApplicationMy.getAppContext().getString(R.string.HostName))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(LoginApiESCIL::class.java)
    }
}
