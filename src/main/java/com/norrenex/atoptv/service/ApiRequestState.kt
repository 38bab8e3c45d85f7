/*
 * Marks a request as loading, succeeded with a response, or failed.
 */
package com.norrenex.atoptv.service

sealed class ApiRequestState {
    object Loading : ApiRequestState()
    data class Success<T>(val response: T) : ApiRequestState()
    data class Error<T>(val error: T) : ApiRequestState()
}
