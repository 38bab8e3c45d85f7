/*
 * Lists the states a sign-up screen can show: progress, a general error tagged by ErrorState, a
 * field-level error tagged by SignUpErrorState, success, and three specific rejection outcomes.
 */
package com.norrenex.atoptv.ui.signup

sealed class SignUpUiModel {
    object Loading : SignUpUiModel()
    object FetchingChannels : SignUpUiModel()
    data class Error(val error: ErrorState): SignUpUiModel()
    data class SignUpError(val error: SignUpErrorState) : SignUpUiModel()
    object Success : SignUpUiModel()
    object InvalidIsp : SignUpUiModel()
    object ExistingCustomer : SignUpUiModel()
    object DeviceLimitExceeded : SignUpUiModel()

    enum class ErrorState {
        LOGIN,
        CHANNEL
    }

    /**
     * Names which form input an error belongs to; SIGNUP_FAILURE is the one value not tied to a
     * single field.
     */
    enum class SignUpErrorState {
        FIRST_NAME,
        PASSWORD,
        CONFIRM_PASSWORD,
        PHONE_NO,
        GENDER,
        ADDRESS,
        POSTAL_CODE,
        SIGNUP_FAILURE
    }
}
