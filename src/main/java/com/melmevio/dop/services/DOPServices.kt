/*
 * Declares REST calls for login, profile, health, password and welfare data, and builds one shared
 * Retrofit client for them the first time instance is read. Each request first passes an
 * interceptor that adds a bearer token when the app holds one, then a BASIC logging interceptor.
 * Responses are parsed by Gson and returned as RxJava Observables, so nothing is sent until a
 * caller subscribes.
 */
package com.melmevio.dop.services

import com.melmevio.dop.DOPApp
import com.melmevio.dop.models.DOPServicesModel
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface DOPServices {

    companion object {
        var disposable: Disposable? = null

        /**
         * create() reads this only once, so it must be set before instance is first read, and
         * later changes do not reach the client already built.
         */
        var baseUrl = ""

        val instance: DOPServices by lazy { create() }

        private fun create(): DOPServices {
            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.BASIC

            val httpClient = OkHttpClient.Builder()
            httpClient.addInterceptor { chain ->
                var request = chain.request()
                // The token is read again on every request, so a changed token takes effect
                // without rebuilding the client, and with no token the request goes out unchanged.
                DOPApp.instance.token?.let {
                    request = request.newBuilder()
                        .headers(request.headers().newBuilder()
                            .add("Authorization", "Bearer $it").build())
                        .build()
                }

                chain.proceed(request)
            }
            // Added after the token interceptor, so it sees the request with the header already
            // attached; BASIC logs only the request and response lines.
            httpClient.addInterceptor(logging)

            val retrofit = Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .baseUrl(baseUrl)
                .build()

            return retrofit.create(DOPServices::class.java)
        }
    }

    @FormUrlEncoded
    @POST("api/auth/login")
    fun login(@Field("id") id: String, @Field("password") password: String): Observable<DOPServicesModel.LoginResultModel>

    /**
     * The leading slash resolves this path from the host root and drops any path part of baseUrl,
     * unlike login, which resolves relative to it; Boolean fields are sent as the text true or
     * false.
     */
    @FormUrlEncoded
    @POST("/api/profile/health_update")
    fun updateHealth(
        @Field("token") token: String,
        @Field("drug_allergy") drug_allergy: String,
        @Field("disabled_explain") disabled_explain: String,
        @Field("right_etc_specify") right_etc_specify: String,
        @Field("congenital_disease") congenital_disease: String,
        @Field("hospital") hospital: String,
        @Field("contact_name") contact_name: String,
        @Field("contact_lastname") contact_lastname: String,
        @Field("contact_relationship") contact_relationship: String,
        @Field("contact_tel") contact_tel: String,
        @Field("is_disabled") is_disabled: Boolean,
        @Field("right_own_treatment") right_own_treatment: Boolean,
        @Field("right_kharatchakan") right_kharatchakan: Boolean,
        @Field("right_ratwisahakit") right_ratwisahakit: Boolean,
        @Field("right_pakansukaparb") right_pakansukaparb: Boolean,
        @Field("right_social_security") right_social_security: Boolean,
        @Field("right_etc") right_etc: Boolean
    ): Observable<DOPServicesModel.PostResultModel>

    @FormUrlEncoded
    @POST("/api/profile/personal_update")
    fun updateProfile(
        @Field("token") token: String,
        @Field("tel") tel: String,
        @Field("address_no") address_no: String,
        @Field("moo") moo: String,
        @Field("soi") soi: String,
        @Field("road") road: String,
        @Field("tambol") tambol: String,
        @Field("amper") amper: String,
        @Field("province") province: String,
        @Field("postal_code") postal_code: String,
        @Field("latitude") latitude: String,
        @Field("longitude") longitude: String
    ): Observable<DOPServicesModel.ProfileUpdateResultModel>

    @POST("api/profile/personal_get")
    fun getProfile(@Body body: DOPServicesModel.ProfileRequestModel): Observable<DOPServicesModel.ProfileResultModel>

    @POST("/api/profile/health_get")
    fun getHealth(@Body body: DOPServicesModel.HealthRequestModel): Observable<DOPServicesModel.HealthResultModel>

    @FormUrlEncoded
    @POST("api/auth/change_password")
    fun changePassword(
        @Field("old_password") old_password: String,
        @Field("new_password") new_password: String
    ): Observable<DOPServicesModel.PostResultModel>

    /**
     * Each subscription issues a fresh GET, and the call adapter runs it on the subscribing thread
     * unless the caller adds subscribeOn.
     */
    @GET("api/welfare")
    fun myWelfare(): Observable<DOPServicesModel.MyWelfareResult>

    @FormUrlEncoded
    @POST("api/welfare/claim")
    fun claimWelfare(
        @Field("welfare_id") id: String
    ): Observable<DOPServicesModel.PostResultModel>
}
