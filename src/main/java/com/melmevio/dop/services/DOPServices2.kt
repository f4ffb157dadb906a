/*
 * Declares a single call that fetches banners, through its own lazily built Retrofit client. That
 * client adds the bearer token when one is present and uses Gson to parse replies into RxJava
 * Observables. Unlike the other two services, it attaches no logging interceptor.
 */
package com.melmevio.dop.services

import com.melmevio.dop.DOPApp
import com.melmevio.dop.models.DOPServicesModel
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET

interface DOPServices2 {

    companion object {
        var disposable: Disposable? = null

        val ERROR_EVENT = "DOPServices2_Error"

        /**
         * Must be set before instance is first read, because create() uses it once and the lazy
         * client is never rebuilt.
         */
        var baseUrl = ""

        val instance: DOPServices2 by lazy { create() }

        private fun create(): DOPServices2 {
            val httpClient = OkHttpClient.Builder()
            httpClient.addInterceptor { chain ->
                var request = chain.request()
                DOPApp.instance.token?.let {
                    request = request.newBuilder()
                        .headers(request.headers().newBuilder()
                            .add("Authorization", "Bearer $it").build())
                        .build()
                }

                chain.proceed(request)
            }

            val retrofit = Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .baseUrl(baseUrl)
                .build()

            return retrofit.create(DOPServices2::class.java)
        }
    }


    /**
     * The query parameter r is part of the fixed path, so this call takes no arguments.
     */
    @GET("backend/web/index.php?r=api/banner/get-banner2")
    fun getBanners(): Observable<DOPServicesModel.GetBannerResultModel>
}
