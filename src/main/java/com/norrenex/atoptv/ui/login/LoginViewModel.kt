/*
 * Turns a stream of login form events into UI states: each event is validated once, and the shared
 * result splits into a failure branch that emits error alerts and a success branch that calls the
 * repository login. A successful login is followed by a privacy-policy fetch and then a channel
 * fetch, whose outcome becomes the final state. The email and password fields are written by
 * validateFields and later read by the login call and the username cache, so they hold the last
 * valid credentials. Results are also stored in Constant as side effects.
 */
package com.norrenex.atoptv.ui.login

import android.text.TextUtils
import android.util.Patterns
import com.norrenex.atoptv.R
import com.norrenex.atoptv.app.Constant
import com.norrenex.atoptv.app.ResourceProvider
import com.norrenex.atoptv.data.AtopRepository
import com.norrenex.atoptv.data.EPGRepository
import com.norrenex.atoptv.models.ConfigResponse
import com.norrenex.atoptv.service.ApiRequestState
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import javax.inject.Inject

class LoginViewModel @Inject constructor
    (private val atopRepository: AtopRepository, private val epgRepository: EPGRepository,
    val resource: ResourceProvider
) {

    private var email: String? = null
    private var password: String? = null

    // share() lets both branches in login subscribe to a single mapped stream, so each event is
    // validated only once and the credential fields are set before the success branch reads them.
    private val validateEvent: ObservableTransformer<LoginEvent, LoginValidationResult> by lazy {
        ObservableTransformer<LoginEvent, LoginValidationResult>
        { loginEvent -> loginEvent.map { validateFields(it.email, it.password) }.share() }}

    sealed class LoginValidationResult {
        object EmailEmpty : LoginValidationResult()
        object PasswordEmpty : LoginValidationResult()
        object EmailInvalid : LoginValidationResult()
        object PasswordInvalid : LoginValidationResult()
        object Success : LoginValidationResult()
    }

    // The two branches are merged, so one subscriber gets error alerts and login progress in the
    // order they occur.
    fun login(event: Observable<LoginEvent>): Observable<LoginUiModel> {
        val validatedStream = event.compose(validateEvent)
        return Observable.merge(
            validationFailureStream(validatedStream),
            validationSuccessStream(validatedStream)
        )
    }

    // The Success case maps to an empty message only to keep the when exhaustive; the filter above
    // has already removed it.
    private fun validationFailureStream(validatedEvent: Observable<LoginValidationResult>): Observable<LoginUiModel.ShowErrorAlert> {
        return validatedEvent
            .filter { it != LoginValidationResult.Success }
            .map {
                val errorMsg = when (it) {
                    LoginValidationResult.EmailEmpty -> resource.getString(R.string.msg_email_empty)
                    LoginValidationResult.PasswordEmpty -> resource.getString(R.string.msg_password_empty)
                    LoginValidationResult.EmailInvalid -> resource.getString(R.string.msg_email_invalid)
                    LoginValidationResult.PasswordInvalid -> resource.getString(R.string.msg_password_invalid)
                    is LoginValidationResult.Success -> ""
                }
                LoginUiModel.ShowErrorAlert(errorMsg)
            }
    }

    // email!! and password!! depend on validateFields having stored them while producing this same
    // Success. Loading and error states pass through unchanged, and only LoginUiModel.Success
    // moves on to the privacy-policy step.
    private fun validationSuccessStream(validatedEvent: Observable<LoginValidationResult>): Observable<LoginUiModel> {
        return validatedEvent
            .filter { it == LoginValidationResult.Success }
            .flatMap { atopRepository.login(email!!, password!!) }
            .map { handleLoginRequestStates(it) }
            .flatMap {
                if (it == LoginUiModel.Success)
                    getPrivacyPolicyData()
                else Observable.just(it)
            }
    }

    // The policy is stored before the channel fetch starts, and the states this returns come only
    // from getChannels.
    private fun getPrivacyPolicyData(): Observable<LoginUiModel> {
        return atopRepository.getPrivacyPolicyData().flatMap {
            Constant.privacyPolicy = it
            getChannels()
        }
    }


    internal fun validateFields(email: String, password: String): LoginValidationResult {
        return when {
            TextUtils.isEmpty(email) -> LoginValidationResult.EmailEmpty
            TextUtils.isEmpty(password) -> LoginValidationResult.PasswordEmpty
            !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> LoginValidationResult.EmailInvalid
            password.length < 6 -> LoginValidationResult.PasswordInvalid
            else -> {
                this.email = email
                this.password = password
                LoginValidationResult.Success
            }
        }
    }


    private fun handleLoginRequestStates(apiRequestState: ApiRequestState): LoginUiModel {
        return when (apiRequestState) {
            is ApiRequestState.Loading -> LoginUiModel.Loading

            is ApiRequestState.Success<*> -> {
                // Assumes a successful login response is always a ConfigResponse; any other type
                // throws here.
                validateLoginResponse(apiRequestState.response as ConfigResponse)
            }

            is ApiRequestState.Error<*> -> {
                LoginUiModel.ShowErrorAlert(resource.getString(R.string.error_default))
            }
        }
    }


    private fun validateLoginResponse(configResponse: ConfigResponse): LoginUiModel {
        val config = configResponse.config

        if (config == null) return LoginUiModel.ShowErrorAlert(resource.getString(R.string.msg_login_fail))
        Constant.config = config

        // The package check is true only when customer and packages are both non-null and the list
        // is empty; a null packages list passes. Inside this branch, an exceeded device limit is
        // reported before anything else, and a customer's username is cached before the invalid or
        // expired result is returned.
        if (!config.success || config.customer?.packages?.size == 0) {
            if(config.isDeviceLimitExceeded){
                return LoginUiModel.ShowErrorAlert(resource.getString(R.string.msg_device_limit_exceeded))
            }
            if (config.isCustomer) {
                atopRepository.sharedPrefHelper.cachedUsername = email
            }
            return LoginUiModel.InvalidIspOrPackageExpired
        }

        // If everything is fine, save the data
        atopRepository.resetPreferences()
        // Written after resetPreferences, so the reset runs before this value is stored.
        atopRepository.sharedPrefHelper.cachedUsername = email

        // Falls back to 0 when the customer or the duration is null.
        Constant.recordedPVRDuration = config.customer?.recordedDuration ?: 0

        return LoginUiModel.Success
    }


    fun getFreeChannels(): Observable<LoginUiModel> {
        // Preferences are reset before the free-channel request is made.
        atopRepository.resetPreferences()
        return epgRepository.getFreeChannels().map {
            handleFreeChannelFetchStates(it)
        }
    }


    fun getChannels(): Observable<LoginUiModel> {
        return epgRepository.getChannels().map {
            return@map handleChannelFetchStates(it)
        }
    }

    // An empty channel list counts as a failure, e.g. a Success holding zero items gives
    // ChannelFetchError.
    private fun handleChannelFetchStates(apiRequestState: ApiRequestState): LoginUiModel {
        return when (apiRequestState) {
            is ApiRequestState.Success<*> -> {
                val channels = apiRequestState.response as ArrayList<*>
                if (channels.size != 0) LoginUiModel.Success else LoginUiModel.ChannelFetchError
            }
            is ApiRequestState.Error<*> -> LoginUiModel.ChannelFetchError
            ApiRequestState.Loading -> LoginUiModel.Loading
        }
    }


    // Unlike the login path, an empty or failed free-channel fetch becomes an error alert with the
    // default message.
    private fun handleFreeChannelFetchStates(apiRequestState: ApiRequestState): LoginUiModel {
        return when (apiRequestState) {
            is ApiRequestState.Success<*> -> {
                val channels = apiRequestState.response as ArrayList<*>

                if (channels.size != 0)
                    LoginUiModel.Success
                else LoginUiModel.ShowErrorAlert(resource.getString(R.string.error_default))

            }
            is ApiRequestState.Error<*> -> {
                LoginUiModel.ShowErrorAlert(resource.getString(R.string.error_default))
            }
            ApiRequestState.Loading -> LoginUiModel.Loading
        }
    }


}
