/*
 * Lets the options list report a pick; the activity casts value by settings code.
 */
package com.norrenex.atoptv.ui.settingsoption

interface SettingsOptionClickListener {
    fun <T> onClick(isNewSelectionMade: Boolean, value: T)
}
