/*
 * Turns the app's startup checks into a stream of MainUiModel states. The config comes either from
 * AtopRepository or from Constant.config, and it is validated into an update, customer or package
 * verdict. Success then loads the privacy policy and the channel list, and InvalidCustomer loads
 * service region data. Failures come out as Failure with the ErrorState of the failed step, which
 * can be passed back to subscribeToConfigChanges to restart from there. Validation writes
 * Constant.config, Constant.recordedPVRDuration and Constant.privacyPolicy.
 */
package com.norrenex.atoptv.ui.main

import com.norrenex.atoptv.app.Constant
import com.norrenex.atoptv.data.AtopRepository
import com.norrenex.atoptv.data.EPGRepository
import com.norrenex.atoptv.models.Config
import com.norrenex.atoptv.service.ApiRequestState
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class MainViewModel @Inject constructor(
    private val atopRepository: AtopRepository,
    private val epgRepository: EPGRepository
) {

    /**
     * errorState wins over shouldFetchConfig, so a retry reruns only the failed step. With neither
     * set, the cached Constant.config is validated without a network call and yields only the
     * verdict, never loading channels.
     */
    fun subscribeToConfigChanges(errorState: MainUiModel.ErrorState?, shouldFetchConfig: Boolean): Observable<MainUiModel> {
        return if (errorState != null) {
            handleError(errorState)
        } else if (shouldFetchConfig) {
            getConfig()
        } else {
            Observable.just(Constant.config).map { config ->
                validateConfig(config)
            }
        }
    }

    // Polls the device link status every minute until the config validates as Success or InvalidCustomer
    fun checkDeviceStatus(): Observable<MainUiModel> {
        // The first tick comes after one minute, not at once. takeUntil emits the Success or
        // InvalidCustomer model before completing, so the later flatMap still starts its follow-up
        // load.
        return Observable.interval(1, TimeUnit.MINUTES)
            .flatMap {
                // The trailing retry() resubscribes on any error and restarts the one-minute wait.
                // distinctUntilChanged lets a verdict repeated on consecutive ticks, such as
                // PackageExpired twice, through only once.
                atopRepository.getDeviceLinkStatus()
            }.map { config ->
                validateConfig(config)
            }.takeUntil { model ->
                model == MainUiModel.Success || model == MainUiModel.InvalidCustomer
            }.flatMap { model ->
                when (model) {
                    MainUiModel.Success -> getPrivacyPolicyData()
                    MainUiModel.InvalidCustomer -> getServiceRegionData()
                    else -> Observable.just(model)
                }
            }.distinctUntilChanged().retry()
    }

    private fun getConfig(): Observable<MainUiModel> {
        return atopRepository.getConfig().map { apiState ->
            handleConfigFetchStates(apiState)
        }.flatMap { model ->
            when (model) {
                // Loading and Failure models pass straight through; only the two verdicts that
                // need more data chain a further request.
                MainUiModel.Success -> getPrivacyPolicyData()
                MainUiModel.InvalidCustomer -> getServiceRegionData()
                else -> Observable.just(model)
            }
        }
    }

    private fun getPrivacyPolicyData(): Observable<MainUiModel> {
        return atopRepository.getPrivacyPolicyData().flatMap { privacyPolicy ->
            Constant.privacyPolicy = privacyPolicy
            getChannels()
        }
    }

    fun getFreeChannels(): Observable<MainUiModel> {
        return epgRepository.getFreeChannels().map { apiState ->
            handleFreeChannelFetchStates(apiState)
        }
    }

    private fun getChannels(): Observable<MainUiModel> {
        return epgRepository.getChannels().map { apiState ->
            handleChannelFetchStates(apiState)
        }
    }

    private fun getServiceRegionData(): Observable<MainUiModel> {
        return atopRepository.fetchServiceRegionData().map { apiState ->
            handleServiceRegionDataFetchStates(apiState)
        }
    }

    private fun handleError(errorState: MainUiModel.ErrorState): Observable<MainUiModel> {
        // CONFIG reruns the whole chain, including the follow-up loads, while CHANNELS and
        // FREE_CHANNELS refetch just their lists.
        return when (errorState) {
            MainUiModel.ErrorState.CONFIG -> {
                getConfig()
            }
            MainUiModel.ErrorState.SERVICE_REGION_DATA -> {
                getServiceRegionData()
            }
            MainUiModel.ErrorState.FREE_CHANNELS -> {
                getFreeChannels()
            }
            MainUiModel.ErrorState.CHANNELS -> {
                getChannels()
            }
        }
    }

    private fun handleConfigFetchStates(apiState: ApiRequestState): MainUiModel {
        return when (apiState) {
            is ApiRequestState.Success<*> -> {
                // A Success state must carry a Config, or the cast throws.
                validateConfig(apiState.response as Config)
            }
            is ApiRequestState.Error<*> -> {
                MainUiModel.Failure(MainUiModel.ErrorState.CONFIG)
            }
            ApiRequestState.Loading -> {
                MainUiModel.Loading
            }
        }
    }

    private fun validateConfig(data: Config): MainUiModel {
        val minVersion = data.latestAppVersion
        // For example, a store build below latestAppVersion always gets ForceUpdate. A non-store
        // build gets it only when the service update has an updateUrl; otherwise it falls through
        // to the customer checks.
        if (minVersion != null && Constant.VERSION_NAME < minVersion) {
            if (Constant.IS_STORE_VERSION) {
                return MainUiModel.ForceUpdate
            } else {
                val serviceUpdate = data.service.update
                if (serviceUpdate?.updateUrl != null) {
                    return MainUiModel.ForceUpdate
                }
            }
        }

        // With no cached username the result is InvalidCustomer, whatever the success flag says.
        if (atopRepository.sharedPrefHelper.cachedUsername == null) {
            return MainUiModel.InvalidCustomer
        }
        // Only an empty package list fails here; a null customer (nothing recorded) or null package
        // list still counts as valid. Constant.config is updated only on this path.
        return if (data.success && (data.customer == null || data.customer?.packages == null || data.customer?.packages?.size != 0)) {
            Constant.config = data
            Constant.recordedPVRDuration = data.customer?.recordedDuration ?: 0
            MainUiModel.Success
        } else if (!data.isCustomer) {
            MainUiModel.InvalidCustomer
        } else {
            if (data.invalidISP) MainUiModel.InvalidIsp else MainUiModel.PackageExpired
        }
    }

    private fun handleChannelFetchStates(apiState: ApiRequestState): MainUiModel {
        return when (apiState) {
            is ApiRequestState.Success<*> -> {
                // An empty list follows the same CHANNELS retry path as a request error. A
                // response that is not an ArrayList makes the cast throw.
                if ((apiState.response as ArrayList<*>).size != 0) {
                    MainUiModel.ChannelFetched
                } else {
                    MainUiModel.Failure(MainUiModel.ErrorState.CHANNELS)
                }
            }
            is ApiRequestState.Error<*> -> {
                MainUiModel.Failure(MainUiModel.ErrorState.CHANNELS)
            }
            ApiRequestState.Loading -> {
                MainUiModel.FetchingChannels
            }
        }
    }

    private fun handleFreeChannelFetchStates(apiState: ApiRequestState): MainUiModel {
        return when (apiState) {
            is ApiRequestState.Success<*> -> {
                if ((apiState.response as ArrayList<*>).size != 0) {
                    MainUiModel.ChannelFetched
                } else {
                    // The FREE_CHANNELS tag makes a retry call getFreeChannels rather than
                    // getChannels.
                    MainUiModel.Failure(MainUiModel.ErrorState.FREE_CHANNELS)
                }
            }
            is ApiRequestState.Error<*> -> {
                MainUiModel.Failure(MainUiModel.ErrorState.FREE_CHANNELS)
            }
            ApiRequestState.Loading -> {
                MainUiModel.FetchingChannels
            }
        }
    }

    private fun handleServiceRegionDataFetchStates(apiState: ApiRequestState): MainUiModel {
        return when (apiState) {
            is ApiRequestState.Success<*> -> {
                // The response is not inspected; success yields the same InvalidCustomer model
                // that triggered this request.
                MainUiModel.InvalidCustomer
            }
            is ApiRequestState.Error<*> -> {
                MainUiModel.Failure(MainUiModel.ErrorState.SERVICE_REGION_DATA)
            }
            ApiRequestState.Loading -> {
                MainUiModel.Loading
            }
        }
    }
}
