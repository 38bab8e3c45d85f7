/*
 * Turns periodic device-link checks from the repository into BaseUiModel results for BaseActivity,
 * and exposes the stored idle timeout.
 */
package com.norrenex.atoptv.ui.base

import com.norrenex.atoptv.app.Constant
import com.norrenex.atoptv.data.AtopRepository
import com.norrenex.atoptv.models.Config
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class BaseViewModel @Inject constructor(private val atopRepository: AtopRepository) {

    fun getInactivityTimeoutPrefs(): Int {
        return atopRepository.getInactivityTimeoutPref()
    }

    /**
     * The first check comes one minute after subscribing. The stream completes after emitting a
     * navigation result and skips repeats such as consecutive Idle. On error it resubscribes,
     * which restarts the one-minute interval.
     */
    fun checkDeviceStatus(): Observable<BaseUiModel> {
        return Observable.interval(1, TimeUnit.MINUTES)
            .flatMap { atopRepository.getDeviceLinkStatus() }
            .map { config -> validateConfig(config) }
            .takeUntil { model -> model == BaseUiModel.NavigateToMainActivity || model == BaseUiModel.NavigateToLoginActivity}
            .distinctUntilChanged()
            .retry()
    }

    /**
     * Non-customers reset preferences and go to login. A valid customer is shown a warning alert
     * only when its id differs from the stored one, and saving that id makes later polls return
     * Idle.
     */
    private fun validateConfig(config: Config): BaseUiModel {
        if (!config.isCustomer) {
            Constant.config = config
            atopRepository.resetPreferences()
            return BaseUiModel.NavigateToLoginActivity
        } else if (!config.invalidISP && config.customer?.packages != null && config.customer?.packages!!.isNotEmpty()) {
            return if (config.service.weatherAlert != null) {
                val weatherAlert = config.service.weatherAlert!!
                if (weatherAlert.warning && atopRepository.getPrefsWeatherAlertId() != weatherAlert.id) {
                    atopRepository.sharedPrefHelper.weatherAlertID = weatherAlert.id
                    BaseUiModel.ShowWeatherAlert(weatherAlert)
                } else {
                    BaseUiModel.Idle
                }
            } else {
                BaseUiModel.Idle
            }
        }

        // Reached only for a customer with an invalid ISP or with null or empty packages.
        Constant.config = config
        return BaseUiModel.NavigateToMainActivity
    }
}
