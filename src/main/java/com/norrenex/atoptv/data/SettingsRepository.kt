/*
 * Supplies the settings screen with its rows and with the choices behind a chosen row, reading and
 * writing stored values through sharedPrefHelper. getSettingsData builds a fixed list of headers
 * and items whose data is what each row shows. getDataForSettingsOption returns what a chosen row
 * opens, and updateCanadianClassificationPref toggles one rating in the stored blocked set. Both
 * getters wrap values read at call time in Observable.just, so a list fetched earlier does not
 * reflect later preference changes.
 */
package com.norrenex.atoptv.data

import com.norrenex.atoptv.app.Constant
import io.reactivex.Observable
import javax.inject.Inject

class SettingsRepository @Inject constructor(val sharedPrefHelper: SharedPrefHelper) {

    /**
     * Rows of the settings list: Header is a section title, and ListItem carries the row title,
     * the code that selects its action, and a value of any type to show.
     */
    sealed class SettingsData {
        class Header(val title: String) : SettingsData()
        class ListItem<T>(val title: String, val code: SettingsListCode, val data: T) : SettingsData()
    }

    enum class SettingsListCode {
        Streaming,
        InactivityTimeout,
        ClosedCaptions,
        CanadianClassifications,
        PrivacyPolicy,
        GetHelp
    }

    class InactivityTimeoutData(val data: List<Int>, val currentSelection: Int)

    class CanadianClassificationData(val data: List<String>, val blockedRatings: Set<String>)

    /**
     * A header comes first, so the first row that takes focus is at position 1.
     */
    fun getSettingsData(): Observable<List<SettingsData>> = Observable.just(
        listOf(
            SettingsData.Header("Preferences"),
            SettingsData.ListItem("Streaming", SettingsListCode.Streaming, "Auto"),
            SettingsData.ListItem("Inactivity timeout", SettingsListCode.InactivityTimeout, sharedPrefHelper.inactivityTimeout),
            SettingsData.ListItem("Closed captions", SettingsListCode.ClosedCaptions, sharedPrefHelper.closedCaption ?: "On"),
            SettingsData.ListItem("Canadian classifications", SettingsListCode.CanadianClassifications, ""),
            SettingsData.Header("Information"),
            SettingsData.ListItem("Privacy policy", SettingsListCode.PrivacyPolicy, ""),
            SettingsData.ListItem("Get help", SettingsListCode.GetHelp, "")
        )
    )

    /**
     * The timeout choices (hours) with the current one, or the config's ratings with the blocked
     * ones.
     */
    fun getDataForSettingsOption(settingsListCode: SettingsListCode): Observable<out Any> =
        when (settingsListCode) {
            /**
             * Every code other than InactivityTimeout falls into the else branch and gets the
             * ratings data. That branch reads the lateinit Constant.config, so it throws if no
             * config has been stored yet.
             */
            SettingsListCode.InactivityTimeout -> Observable.just(
                InactivityTimeoutData(listOf(1, 2, 4, 8, 12), sharedPrefHelper.inactivityTimeout)
            )
            else -> Observable.just(
                CanadianClassificationData(
                    Constant.config.ratings?.toList() ?: emptyList(),
                    sharedPrefHelper.canadianClassification
                )
            )
        }

    /**
     * Blocks the rating, or unblocks it when it is already blocked.
     */
    fun updateCanadianClassificationPref(rating: String) {
        // Copying into a mutable set lets remove report whether the rating was present. With
        // {"PG"} blocked, toggling "PG" leaves {}, and toggling "14A" gives {"PG", "14A"}.
        val blockedRatings = sharedPrefHelper.canadianClassification.toMutableSet()
        if (!blockedRatings.remove(rating)) {
            blockedRatings.add(rating)
        }
        // Writing the whole set back is what stores the change; editing the copy alone would leave
        // the preference untouched.
        sharedPrefHelper.canadianClassification = blockedRatings
    }
}
