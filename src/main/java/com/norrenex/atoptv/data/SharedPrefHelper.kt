/*
 * Keeps a few app settings in one private SharedPreferences file and exposes each as a property.
 * Each getter reads with a fallback default, and each setter writes through the local edit helper,
 * which applies changes asynchronously. The file is opened lazily on first access, and @Singleton
 * injection shares one instance. resetPreferences removes every stored key except the weather
 * alert id, so the other getters fall back to their defaults.
 */
package com.norrenex.atoptv.data

import android.content.Context
import android.content.SharedPreferences
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SharedPrefHelper @Inject constructor(context: Context){

    /**
     * The context is not touched until a property is first read or written, so constructing the
     * helper does no disk work.
     */
    private val sharedPreferences: SharedPreferences by lazy {
        context.getSharedPreferences("preference_name", Context.MODE_PRIVATE)
    }

    // Opens an editor, applies the given changes and commits them asynchronously
    private inline fun SharedPreferences.edit(func: SharedPreferences.Editor.() -> Unit) {
        val editor = edit()
        editor.func()
        // apply updates the in-memory copy at once and writes to disk later, so a getter called
        // right after a setter already sees the new value.
        editor.apply()
    }

    // Inactivity
    private val PREFS_INACTIVITY_TIMEOUT = "prefs_inactivity_timeout"
    /**
     * Returned whenever no timeout is stored, including after resetPreferences.
     */
    private val PREFS_DEFAULT_INACTIVITY_TIMEOUT = 4

    var inactivityTimeout: Int
        get() = sharedPreferences.getInt(PREFS_INACTIVITY_TIMEOUT, PREFS_DEFAULT_INACTIVITY_TIMEOUT)
        set(value) {
            sharedPreferences.edit {
                putInt(PREFS_INACTIVITY_TIMEOUT, value)
            }
        }

    // Closed Caption
    private val PREFS_CLOSEDCAPTION = "prefs_closed_caption"
    /**
     * Unlike the username and PVR seek info, which read null when absent, this setting reads "On"
     * until something else is stored.
     */
    private val PREFS_DEFAULT_CLOSED_CAPTION = "On"

    var closedCaption: String?
        get() = sharedPreferences.getString(PREFS_CLOSEDCAPTION, PREFS_DEFAULT_CLOSED_CAPTION)
        set(value) {
            sharedPreferences.edit {
                // On Android, putting a null string removes the key, so assigning null makes the
                // getter return "On" again.
                putString(PREFS_CLOSEDCAPTION, value)
            }
        }

    // Last Watched Channel +
    // Parental
    private val PREFS_CANADIAN_CLASSIFICATION = "prefs_canadian_classification"

    private val PREFS_LAST_WATCHED_CHANNEL = "prefs_last_watched_channel"
    private var PREFS_DEFAULT_LAST_WATCHED_CHANNEL = 0

    var lastWatchedChannel: Int
        get() = sharedPreferences.getInt(PREFS_LAST_WATCHED_CHANNEL, PREFS_DEFAULT_LAST_WATCHED_CHANNEL)
        set(value) {
            sharedPreferences.edit {
                putInt(PREFS_LAST_WATCHED_CHANNEL, value)
            }
        }

    // Username
    private val PREFS_LOGGED_IN_USERNAME = "prefs_logged_in_username"

    /**
     * Reads null until a username is stored, and again after resetPreferences.
     */
    var cachedUsername: String?
        get() = sharedPreferences.getString(PREFS_LOGGED_IN_USERNAME, null)
        set(value) {
            sharedPreferences.edit {
                putString(PREFS_LOGGED_IN_USERNAME, value)
            }
        }

    // Parental
    var canadianClassification: MutableSet<String>
        get() = sharedPreferences.getStringSet(PREFS_CANADIAN_CLASSIFICATION, HashSet()) ?: HashSet()
        set(value) {
            sharedPreferences.edit {
                putStringSet(PREFS_CANADIAN_CLASSIFICATION, value)
            }
        }

    // PVR Seek
    private val PREFS_PVR_SEEK_INFO = "prefs_pvr_seek_info"

    var pvrSeekInfo: String?
        get() = sharedPreferences.getString(PREFS_PVR_SEEK_INFO, null)
        set(value) {
            sharedPreferences.edit {
                putString(PREFS_PVR_SEEK_INFO, value)
            }
        }

    // Weather Alert
    private val PREFS_WEATHER_ALERT_ID = "prefs_weather_alert_id"
    private var PREFS_DEFAULT_WEATHER_ALERT_ID = 0

    var weatherAlertID: Int
        get() = sharedPreferences.getInt(PREFS_WEATHER_ALERT_ID, PREFS_DEFAULT_WEATHER_ALERT_ID)
        set(value) {
            sharedPreferences.edit {
                putInt(PREFS_WEATHER_ALERT_ID, value)
            }
        }

    fun resetPreferences(){
        // Every key except the weather alert id is removed, each in its own applied edit. After a
        // reset, inactivityTimeout reads 4, closedCaption reads "On" and lastWatchedChannel reads
        // 0, while weatherAlertID keeps its stored value.
        for(key in sharedPreferences.all.keys){
            if(key != PREFS_WEATHER_ALERT_ID) {
                sharedPreferences.edit {
                    remove(key)
                }
            }
        }
    }
}
