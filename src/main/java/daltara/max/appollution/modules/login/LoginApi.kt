package daltara.max.appollution.modules.login

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET

/**
 * The login check: the server's time, asked with the credentials being checked.
 */
interface LoginApi {
    @GET("v1/envista/time")
    fun checkUser(): Call<ResponseBody>
}
