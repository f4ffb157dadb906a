/*
 * Declares the registration submit call and builds its own Retrofit client the first time instance
 * is read. The client follows redirects, including across SSL, logs at BASIC level and allows 60
 * seconds each to connect, read and write. Fields are form encoded, and Gson parses the reply into
 * an RxJava Observable that sends nothing until a caller subscribes.
 */
package com.melmevio.dop.services

import com.melmevio.dop.DOPApp
import com.melmevio.dop.models.DOPServicesModel
import io.reactivex.Observable
import okhttp3.Interceptor
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import java.net.CookieManager
import java.util.concurrent.TimeUnit

interface DOPServicesRegistration {

    companion object {
        /**
         * Read once when instance is first accessed, so it must be set before then.
         */
        var baseUrl = ""

        val instance: DOPServicesRegistration by lazy { create() }

        private fun create(): DOPServicesRegistration {
            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.BASIC

            val httpClient = OkHttpClient.Builder()
            // Built but not attached to the client
            val headerAuthorizationInterceptor = Interceptor { chain ->
                var request = chain.request()
                DOPApp.instance.token?.let {
                    request = request.newBuilder()
                        .headers(request.headers().newBuilder()
                            .add("Authorization", "Bearer $it").build())
                        .build()
                }
                chain.proceed(request)
            }

           httpClient.followSslRedirects(true)
            httpClient.followRedirects(true)
            // The CookieManager lives only in memory inside this client, so cookies set by a
            // response, including one within a redirect chain, go out on later requests made
            // through it.
            httpClient.cookieJar(JavaNetCookieJar(CookieManager()))
            httpClient.addInterceptor(logging)
            httpClient.connectTimeout(60, TimeUnit.SECONDS)
            httpClient.readTimeout(60, TimeUnit.SECONDS)
            httpClient.writeTimeout(60, TimeUnit.SECONDS)

            val retrofit = Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .baseUrl(baseUrl)
                .build()

            return retrofit.create(DOPServicesRegistration::class.java)
        }
    }
    /**
     * prefix is sent as an integer form value, and birthDate must already be formatted as a
     * string, because the call does not convert it.
     */
    @FormUrlEncoded
    @POST("login/api-mobile-register")
    fun registerSubmit(
        @Field("id") id: String,
        @Field("laser_id") laserId: String,
        @Field("prefix") prefix: Int,
        @Field("name") name: String,
        @Field("lastname") lastname: String,
        @Field("birthdate") birthDate: String,
        @Field("tel") tel: String,
        @Field("password") password: String
    ): Observable<DOPServicesModel.RegisterResultModel>

}
