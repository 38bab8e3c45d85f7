/*
 * Fails each OkHttp request before it is sent when the device reports no connected network.
 */
package com.norrenex.atoptv.service

import android.net.ConnectivityManager

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class NetworkConnectivityInterceptor(
    private val connectivityManager: ConnectivityManager
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain?): Response {
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // A null active network counts as offline.
        val isNetworkAvailable = activeNetworkInfo?.isConnected == true
        when (isNetworkAvailable) {
            true -> return chain!!.proceed(chain.request())
            else -> throw NoNetworkException()
        }
    }

    /**
     * Being an IOException, it reaches callers as an ordinary call failure.
     */
    class NoNetworkException : IOException()
}
