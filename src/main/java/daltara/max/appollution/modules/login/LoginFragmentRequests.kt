/*
 * Checks saved credentials against the server. loginUserBlock builds a client that sends them with
 * the DBSource on every request, stores its LoginApi in LoginFragment.loginApi and hands on to
 * LoginFragment. userLoginApiRequestRes sends the time request through that stored api and returns
 * the HTTP status code.
 */
package daltara.max.appollution.modules.login

import android.content.Context
import daltara.max.appollution.R
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * Logs in with saved credentials ("Basic …"): builds the login client with them and returns the
 * server's HTTP code.
 */
internal suspend fun loginUserBlock(context: Context, userCredentialsB64: String): Any {
    val dbSource = context.getString(R.string.DB_Source)
    val client = OkHttpClient.Builder().addInterceptor { chain ->
        chain.proceed(chain.request().newBuilder()
                .addHeader("Authorization", userCredentialsB64)
                .addHeader("DBSource", dbSource)
                .build())
    }.build()
    LoginFragment.loginApi = Retrofit.Builder()
            .baseUrl(context.getString(R.string.HostName))
            .client(client)
            .build()
            .create(LoginApi::class.java)
    // The request made from here depends on loginApi having been set just above.
    return LoginFragment.userLoginApiRequest(context)
}

/**
 * execute blocks the calling thread, so this must not run on the main thread; it throws if
 * loginApi was never set. It returns the status code, e.g. 200 when the server accepts the
 * request.
 */
internal fun userLoginApiRequestRes(context: Context): Any =
        LoginFragment.loginApi!!.checkUser().execute().code()
