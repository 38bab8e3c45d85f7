/*
 * Drives the sign-up screen. signUp validates each form event and calls the service, and a
 * successful sign-up is followed by a sign-in with the same credentials. A successful sign-in
 * stores the config, fetches the privacy text and then the channels. Each step's ApiRequestState
 * becomes SignUpUiModel values, so the screen sees Loading or FetchingChannels before each result.
 * email and password are kept between calls, so login and handleError(LOGIN) use whatever the last
 * valid sign-up event set.
 */
package com.norrenex.atoptv.ui.signup

import android.text.TextUtils
import android.util.Patterns
import com.norrenex.atoptv.app.Constant
import com.norrenex.atoptv.app.ResourceProvider
import com.norrenex.atoptv.data.AtopRepository
import com.norrenex.atoptv.data.EPGRepository
import com.norrenex.atoptv.models.ConfigResponse
import com.norrenex.atoptv.models.ServiceRegionData
import com.norrenex.atoptv.models.SignUpResponse
import com.norrenex.atoptv.service.ApiRequestState
import io.reactivex.Observable
import javax.inject.Inject

class SignUpViewModel @Inject constructor(
    private val atopRepository: AtopRepository,
    private val epgRepository: EPGRepository,
    val resource: ResourceProvider
) {

    /**
     * The credentials of the last valid sign-up, used to sign in afterwards.
     */
    private var email = ""
    private var password = ""

    /**
     * The regions the start screen fetched, or, when the sign-in screen was reached another way
     * (sign-out, device removed), fetched now; a failed fetch reaches subscribers as an error.
     */
    val serviceRegionData: Observable<ServiceRegionData.Country>
        get() = if (atopRepository.hasServiceRegionData) atopRepository.getServiceRegionData()
        else atopRepository.fetchServiceRegionData().flatMap {
            when (it) {
                // Loading adds nothing here, so subscribers see only the regions or the error.
                ApiRequestState.Loading -> Observable.empty()
                is ApiRequestState.Error<*> -> Observable.error(it.error as Throwable)
                is ApiRequestState.Success<*> -> atopRepository.getServiceRegionData()
            }
        }

    /**
     * flatMap starts a request for every event, so a second submit while one is pending runs
     * another request, and both results merge into the output.
     */
    fun signUp(event: Observable<SignUpEvent>): Observable<SignUpUiModel> {
        return event.flatMap { signUpEvent ->
            val error = validateFields(signUpEvent)
            if (error != null) {
                Observable.just(SignUpUiModel.SignUpError(error))
            } else {
                // Credentials are stored only after validation passes, so a rejected form leaves
                // the last valid pair in place for login().
                email = signUpEvent.emailID
                password = signUpEvent.password
                atopRepository.signUp(signUpEvent.prepareParams()).flatMap { handleSignUpStates(it) }
            }
        }
    }

    /**
     * Signs in with the sign-up credentials, then fetches the privacy text and the channels.
     */
    fun login(): Observable<SignUpUiModel> {
        return atopRepository.login(email, password).flatMap { handleLoginStates(it) }
    }

    /**
     * Retries only the step that failed. LOGIN signs in again with the stored credentials, while
     * CHANNEL refetches the channels without signing in, keeping the config already stored.
     */
    fun handleError(error: SignUpUiModel.ErrorState): Observable<SignUpUiModel> {
        return when (error) {
            SignUpUiModel.ErrorState.LOGIN -> login()
            SignUpUiModel.ErrorState.CHANNEL -> getChannels()
        }
    }

    /**
     * Checks run in field order and only the first failure is reported.
     */
    internal fun validateFields(event: SignUpEvent): SignUpUiModel.SignUpErrorState? {
        return when {
            TextUtils.isEmpty(event.firstName.trim()) -> SignUpUiModel.SignUpErrorState.FIRST_NAME
            event.password.length < 6 -> SignUpUiModel.SignUpErrorState.PASSWORD
            event.confirmPassword != event.password -> SignUpUiModel.SignUpErrorState.CONFIRM_PASSWORD
            !Patterns.PHONE.matcher(event.phoneNo).matches() -> SignUpUiModel.SignUpErrorState.PHONE_NO
            // Gender must be exactly "M" or "F"; the comparison is case-sensitive, so "m" fails.
            event.gender != "M" && event.gender != "F" -> SignUpUiModel.SignUpErrorState.GENDER
            TextUtils.isEmpty(event.addressLine1.trim()) -> SignUpUiModel.SignUpErrorState.ADDRESS
            // The postal code is trimmed before matching, so surrounding spaces pass, but the
            // regex must match the whole remaining string.
            !POSTAL_CODE.matches(event.postalCode.trim()) -> SignUpUiModel.SignUpErrorState.POSTAL_CODE
            else -> null
        }
    }

    private fun handleSignUpStates(state: ApiRequestState): Observable<SignUpUiModel> {
        return when (state) {
            ApiRequestState.Loading -> Observable.just(SignUpUiModel.Loading)
            is ApiRequestState.Error<*> -> Observable.just(SignUpUiModel.SignUpError(SignUpUiModel.SignUpErrorState.SIGNUP_FAILURE))
            is ApiRequestState.Success<*> -> {
                val response = state.response as SignUpResponse
                // success is checked first, so a failed response is treated as an existing
                // customer only when its status is STATUS_EXISTS; any other failure becomes
                // SIGNUP_FAILURE.
                when {
                    response.success -> login()
                    response.status == STATUS_EXISTS -> Observable.just(SignUpUiModel.ExistingCustomer)
                    else -> Observable.just(SignUpUiModel.SignUpError(SignUpUiModel.SignUpErrorState.SIGNUP_FAILURE))
                }
            }
        }
    }

    private fun handleLoginStates(state: ApiRequestState): Observable<SignUpUiModel> {
        return when (state) {
            ApiRequestState.Loading -> Observable.just(SignUpUiModel.Loading)
            is ApiRequestState.Error<*> -> Observable.just(SignUpUiModel.Error(SignUpUiModel.ErrorState.LOGIN))
            is ApiRequestState.Success<*> -> {
                // A successful call with no config is reported as SIGNUP_FAILURE rather than
                // Error(LOGIN).
                val config = (state.response as ConfigResponse).config
                    ?: return Observable.just(SignUpUiModel.SignUpError(SignUpUiModel.SignUpErrorState.SIGNUP_FAILURE))
                // The config is stored before the checks below, so even a refused sign-in leaves
                // it in Constant.
                Constant.config = config
                // packages?.size == 0 holds only for a present, empty list. A null customer or
                // null packages yields null, which is not 0, so such a config passes when success
                // is true.
                if (!config.success || config.customer?.packages?.size == 0) {
                    // Device-limit wins over the ISP result, and the username is cached only when
                    // the limit was not exceeded and isCustomer is set.
                    if (config.isDeviceLimitExceeded) {
                        return Observable.just(SignUpUiModel.DeviceLimitExceeded)
                    }
                    if (config.isCustomer) {
                        atopRepository.sharedPrefHelper.cachedUsername = email
                    }
                    return Observable.just(SignUpUiModel.InvalidIsp)
                }
                atopRepository.resetPreferences()
                // The username is written after the reset, so the reset cannot clear it.
                atopRepository.sharedPrefHelper.cachedUsername = email
                // A missing customer or a missing duration counts as 0 minutes.
                Constant.recordedPVRDuration = config.customer?.recordedDuration ?: 0
                // Channels are fetched only after the policy text arrives. An error from that call
                // is not wrapped in an ApiRequestState, so it reaches the subscriber as a stream
                // error.
                atopRepository.getPrivacyPolicyData().flatMap {
                    Constant.privacyPolicy = it
                    getChannels()
                }
            }
        }
    }

    private fun getChannels(): Observable<SignUpUiModel> {
        // map keeps one model per emission: Loading becomes FetchingChannels, and an empty list
        // counts as a channel error just like a failed request, so Success(emptyList()) gives
        // Error(CHANNEL).
        return epgRepository.getChannels().map {
            when (it) {
                ApiRequestState.Loading -> SignUpUiModel.FetchingChannels
                is ApiRequestState.Error<*> -> SignUpUiModel.Error(SignUpUiModel.ErrorState.CHANNEL)
                is ApiRequestState.Success<*> ->
                    if ((it.response as List<*>).isNotEmpty()) SignUpUiModel.Success
                    else SignUpUiModel.Error(SignUpUiModel.ErrorState.CHANNEL)
            }
        }
    }

    companion object {
        /**
         * The sign-up status the service sends for an email that already has an account.
         */
        private const val STATUS_EXISTS = "exists"
        /**
         * The pattern is letter, digit, letter, an optional single space, then digit, letter,
         * digit. "K1A 0B1" and "k1a0b1" match, but "K1A  0B1" with two spaces does not.
         */
        private val POSTAL_CODE = Regex("[A-Za-z]\\d[A-Za-z] ?\\d[A-Za-z]\\d")
    }
}
