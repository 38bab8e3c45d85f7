/*
 * Sits between the settings option screen and SettingsRepository: it forwards list data requests,
 * stores the timeout preference, and allows a classification change only after a matching PIN.
 */
package com.norrenex.atoptv.ui.settingsoption

import com.norrenex.atoptv.app.Constant
import com.norrenex.atoptv.data.SettingsRepository

import io.reactivex.Observable

import javax.inject.Inject

class SettingsOptionViewModel @Inject constructor(
    private val settingsRepository: SettingsRepository
) {

    fun getDataForSettingsOption(
        settingsListCode: SettingsRepository.SettingsListCode
    ): Observable<out Any> {
        return settingsRepository.getDataForSettingsOption(settingsListCode)
    }

    fun updateInactivityTimeoutPref(value: Int) {
        settingsRepository.sharedPrefHelper.inactivityTimeout = value
    }

    fun validatePin(pin: String, rating: String): Boolean {
        // also runs the update only when the PIN matches and then returns the comparison
        // unchanged, so a wrong PIN leaves the stored rating untouched.
        return (pin == Constant.config.pin).also {
            if (it) {
                settingsRepository.updateCanadianClassificationPref(rating)
            }
        }
    }
}
