/*
 * Builds the shared network stack. A Jackson ObjectMapper backs the Retrofit converter, and an
 * OkHttpClient with 30-second timeouts and a connectivity interceptor carries the requests.
 * Retrofit combines these with a base URL string to create the AtopApi implementation, whose calls
 * can return RxJava 2 types. Every provider except the base URL is singleton-scoped.
 */
package com.norrenex.atoptv.di

import android.content.Context
import android.net.ConnectivityManager
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.norrenex.atoptv.service.AtopApi
import com.norrenex.atoptv.service.NetworkConnectivityInterceptor
import dagger.Module
import dagger.Provides
import java.text.SimpleDateFormat
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import javax.inject.Named
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.jackson.JacksonConverterFactory

@Module
class NetworkModule {

    @Singleton
    @Provides
    fun provideObjectMapper(): ObjectMapper {
        return ObjectMapper().apply {
            // Set the date format
            dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").apply {
                // Date strings in this pattern carry no zone, so a value with hour 12 is read as
                // noon UTC, not noon on the device.
                timeZone = TimeZone.getTimeZone("UTC")
            }

            // Configure deserialization features
            configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            // Unknown JSON fields are ignored, and a lone object where a list is expected becomes
            // a one-element list.
            configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true)
        }
    }

    @Singleton
    @Provides
    fun provideJacksonConverter(objectMapper: ObjectMapper) : Converter.Factory {
        return JacksonConverterFactory.create(objectMapper)
    }

    @Singleton
    @Provides
    fun provideHttpClient(context: Context): OkHttpClient {
        // Get the ConnectivityManager from the application context
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        
        return OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(NetworkConnectivityInterceptor(connectivityManager))
            .build()
    }

    @Singleton
    @Provides
    fun provideRetrofit(converter: Converter.Factory, @Named("https://releasemanager.example/") baseURL: String, httpClient: OkHttpClient): Retrofit {
        return Retrofit.Builder()
            .baseUrl(baseURL)
            .client(httpClient)
            .addConverterFactory(converter)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    @Singleton
    @Provides
    fun provideAtopApi(retrofit: Retrofit): AtopApi {
        return retrofit.create(AtopApi::class.java)
    }

    @Provides
    @Named("https://releasemanager.example/")
    fun provideBaseUrlString() : String {
        // The JVM system property service.baseUrl overrides the default. Retrofit rejects a base
        // URL that does not end in "/".
        return System.getProperty("service.baseUrl", "https://releasemanager.example/")
    }

}
