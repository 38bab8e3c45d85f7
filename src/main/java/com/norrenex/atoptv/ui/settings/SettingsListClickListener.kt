/*
 * Callback that the settings adapter calls with the clicked row view and its item.
 */
package com.norrenex.atoptv.ui.settings

import android.view.View
import com.norrenex.atoptv.data.SettingsRepository.SettingsData

interface SettingsListClickListener {
    fun onClick(view: View, settingsListItem: SettingsData.ListItem<*>)
}
