/*
 * Declares the HTTP calls as a Retrofit interface whose generated implementation returns each
 * decoded response as an Observable. Only getConfig has a fixed relative path, resolved against
 * the Retrofit base URL; every other method takes its address through an @Url argument. Tokens,
 * device IDs and platform values travel as query or form fields, not headers.
 */
package com.norrenex.atoptv.service

import com.norrenex.atoptv.app.Constant
import com.norrenex.atoptv.models.ChannelStreamUrlResponse
import com.norrenex.atoptv.models.ConfigResponse
import com.norrenex.atoptv.models.GetChannelResponse
import com.norrenex.atoptv.models.GetRecordingResponse
import com.norrenex.atoptv.models.GetScheduledRecordingResponse
import com.norrenex.atoptv.models.PackageChannelData
import com.norrenex.atoptv.models.PackageData
import com.norrenex.atoptv.models.RecordingResponse
import com.norrenex.atoptv.models.ServiceRegionData
import com.norrenex.atoptv.models.SignUpResponse

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface AtopApi {

    /**
     * Query values are URL-encoded and appended in declaration order, e.g. getConfig("Android",
     * "abc", "1.0") requests config.php?platform=Android&deviceID=abc&appVersion=1.0.
     */
    @GET("config.php")
    fun getConfig(
        @Query("platform") platform: String,
        @Query("deviceID") uniqueDeviceId: String,
        @Query("appVersion") versionName: String
    ): Observable<ConfigResponse>

    /**
     * Sends the same query fields as getConfig to a caller-supplied address and decodes into the
     * same ConfigResponse type.
     */
    @GET
    fun getDeviceLinkStatus(
        @Url url: String,
        @Query("platform") platform: String,
        @Query("deviceID") uniqueDeviceId: String,
        @Query("appVersion") versionName: String
    ): Observable<ConfigResponse>

    /**
     * Sends a form-encoded POST body. Kotlin callers may pass only url, email and password, and
     * the other fields then take the listed defaults, with DeviceType "Android" and DeveloperMode
     * "0".
     */
    @FormUrlEncoded
    @POST
    fun login(
        @Url url: String, @Field("Email") email: String, @Field("Password") password: String,
        @Field("DeviceID") uniqueDeviceId: String = Constant.UNIQUE_DEVICE_ID,
        @Field("OsVersion") osVersion: String = Constant.OS_VERSION,
        @Field("Resolution") deviceResolution: String = Constant.DEVICE_RESOLUTION,
        @Field("TimeZone") deviceTimeZone: String = Constant.DEVICE_TIMEZONE,
        @Field("DeviceType") deviceType: String = "Android",
        @Field("DeveloperMode") developerMode: String = "0",
        @Field("AppVersion") versionName: String = Constant.VERSION_NAME
    ): Observable<ConfigResponse>

    /**
     * Each map entry becomes one form field, so the keys must match the names the server expects.
     */
    @FormUrlEncoded
    @POST
    fun signUp(@Url url: String, @FieldMap params: Map<String, String>): Observable<SignUpResponse>

    @FormUrlEncoded
    @POST
    fun logout(
        @Url url: String, @Field("DeviceID") uniqueDeviceId: String,
        @Field("CustomerID") customerId: String
    ): Observable<ConfigResponse>

    /**
     * prestart_duration is "0" when omitted; every value is sent as a string in the form body.
     */
    @FormUrlEncoded
    @POST
    fun createRecording(
        @Url url: String,
        @Field("token") accessToken: String,
        @Field("cid") channelID: String,
        @Field("aid") airingID: String,
        @Field("type") airingType: String,
        @Field("prestart_duration") preStartDuration: String = "0"
    ): Observable<RecordingResponse>

    @FormUrlEncoded
    @POST
    fun stopRecording(
        @Url url: String,
        @Field("token") accessToken: String,
        @Field("airingOrSeriesID") airingOrSeriesID: String,
        @Field("stopType") stopType: String
    ): Observable<RecordingResponse>

    @FormUrlEncoded
    @POST
    fun deleteRecording(
        @Url url: String,
        @Field("token") accessToken: String,
        @Field("id") recIdentifier: String,
        @Field("deletiontype") deletionType: String
    ): Observable<RecordingResponse>

    /**
     * Decodes into the same type as getFreeChannels; only this variant adds the token query field.
     */
    @GET
    fun getChannels(
        @Url url: String,
        @Query("token") accessToken: String
    ): Observable<GetChannelResponse>

    @GET
    fun getFreeChannels(
        @Url url: String
    ): Observable<GetChannelResponse>

    /**
     * Matches getFreeChannelStreamUrl except for the added token query field.
     */
    @GET
    fun getChannelStreamUrl(
        @Url url: String,
        @Query("ID") channelID: String, @Query("token") accessToken: String
    ): Observable<ChannelStreamUrlResponse>

    @GET
    fun getFreeChannelStreamUrl(
        @Url url: String,
        @Query("ID") channelID: String
    ): Observable<ChannelStreamUrlResponse>

    @GET
    fun getRecordings(
        @Url url: String,
        @Query("token") accessToken: String
    ): Observable<GetRecordingResponse>

    @GET
    fun getScheduledRecordings(
        @Url url: String,
        @Query("token") accessToken: String
    ): Observable<GetScheduledRecordingResponse>

    /**
     * deviceID travels in the POST body here, unlike the query parameter getConfig uses.
     */
    @FormUrlEncoded
    @POST
    fun getPackages(
        @Url url: String,
        @Field("deviceID") uniqueDeviceId: String = Constant.UNIQUE_DEVICE_ID
    ): Observable<PackageData>

    @FormUrlEncoded
    @POST
    fun getPackageDetail(
        @Url url: String,
        @Field("packageID") packageID: String,
        @Field("deviceID") uniqueDeviceId: String = Constant.UNIQUE_DEVICE_ID
    ): Observable<PackageChannelData>

    /**
     * Returns the raw ResponseBody without conversion, so the caller must read and close it.
     */
    @GET
    fun getPrivacyPolicy(
        @Url url: String
    ): Observable<ResponseBody>

    /**
     * A response without countries cannot decode, because Country is a non-null constructor
     * parameter.
     */
    @GET
    fun fetchServiceRegionData(@Url url:String):Observable<ServiceRegionData>
}
