/*
 * Connects the settings screen to its repositories. It passes the settings list through, writes
 * the closed caption choice to shared preferences, and turns logout request states into
 * SettingsUiModel values. validateLogout checks a successful logout response and decides between
 * Success and Error.
 */
package com.norrenex.atoptv.ui.settings

import com.norrenex.atoptv.app.Constant
import com.norrenex.atoptv.data.AtopRepository
import com.norrenex.atoptv.data.SettingsRepository
import com.norrenex.atoptv.data.SettingsRepository.SettingsData
import com.norrenex.atoptv.models.Config
import com.norrenex.atoptv.models.ConfigResponse
import com.norrenex.atoptv.service.ApiRequestState
import io.reactivex.Observable
import javax.inject.Inject

class SettingsViewModel @Inject constructor(
    private val atopRepository: AtopRepository,
    private val settingsRepository: SettingsRepository
) {

    fun getSettingsData(): Observable<List<SettingsData>> {
        return settingsRepository.getSettingsData()
    }

    fun updateClosedCaptionInPref(closedCaption: String) {
        settingsRepository.sharedPrefHelper.closedCaption = closedCaption
    }

    fun logout(): Observable<SettingsUiModel> {
        return atopRepository.logout().map {
            when (it) {
                ApiRequestState.Loading -> SettingsUiModel.Loading
                is ApiRequestState.Error<*> -> SettingsUiModel.Error
                is ApiRequestState.Success<*> -> validateLogout((it.response as ConfigResponse).config)
            }
        }
    }

    /**
     * A null config gives Error. Otherwise the config is stored in Constant.config first, even
     * when the result is Error; only a non-customer config resets preferences and yields Success.
     */
    private fun validateLogout(config: Config?): SettingsUiModel {
        return when (config) {
            null -> SettingsUiModel.Error
            else -> {
                Constant.config = config
                if (!config.isCustomer) {
                    atopRepository.resetPreferences()
                    SettingsUiModel.Success
                } else {
                    SettingsUiModel.Error
                }
            }
        }
    }
}
