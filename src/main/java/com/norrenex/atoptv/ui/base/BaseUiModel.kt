/*
 * Lists each possible poll result: go to main, go to login, show a weather alert, or do nothing.
 */
package com.norrenex.atoptv.ui.base

import com.norrenex.atoptv.models.WeatherAlert

sealed class BaseUiModel {
    object NavigateToMainActivity : BaseUiModel()
    object NavigateToLoginActivity : BaseUiModel()
    class ShowWeatherAlert(val weatherAlert: WeatherAlert) : BaseUiModel()
    object Idle : BaseUiModel()
}
