/*
 * The three states a logout request reports to the settings screen.
 */
package com.norrenex.atoptv.ui.settings

sealed class SettingsUiModel {
    object Loading : SettingsUiModel()
    object Success : SettingsUiModel()
    object Error : SettingsUiModel()
}
