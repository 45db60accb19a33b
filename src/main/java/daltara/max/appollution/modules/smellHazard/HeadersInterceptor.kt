/*
 * Adds two fixed headers to every outgoing OkHttp request, the auth value as Authorization and the
 * data-source value as envi-data-source, replacing any earlier values, then passes the rebuilt
 * request on.
 */
package daltara.max.appollution.modules.smellHazard

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class HeadersInterceptor (private val authHeader: String, private val dbSrcHeader: String) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val requestBuilder: Request.Builder = chain.request().newBuilder()
        requestBuilder.header("Authorization", authHeader)
        requestBuilder.header("envi-data-source", dbSrcHeader)
        val request: Request = requestBuilder.build()
        return chain.proceed(request)
    }
}
