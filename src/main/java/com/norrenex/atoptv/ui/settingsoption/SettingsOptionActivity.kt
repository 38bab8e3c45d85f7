/*
 * Shows one settings screen, chosen by the SettingsListCode passed in the launching Intent.
 * onCreate reads that code, sets the header texts, then bind() subscribes to the view model's data
 * and rebuilds the list adapter on each emission. Clicks come back through onClick. An inactivity
 * timeout is saved at once, while other codes apply only after a PIN dialog validates. Either path
 * then rebinds and restores focus to the row stored in the companion object.
 */
package com.norrenex.atoptv.ui.settingsoption

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout

import com.crashlytics.android.Crashlytics
import com.google.firebase.analytics.FirebaseAnalytics
import com.norrenex.atoptv.R
import com.norrenex.atoptv.app.MyApplication
import com.norrenex.atoptv.data.SettingsRepository
import com.norrenex.atoptv.ui.base.BaseActivity
import com.norrenex.atoptv.util.ActivityUtil

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.activity_settings_option.*

import javax.inject.Inject

class SettingsOptionActivity : BaseActivity(), SettingsOptionClickListener {

    @Inject
    lateinit var settingsOptionViewModel: SettingsOptionViewModel
    private val compositeDisposable = CompositeDisposable()
    lateinit var settingsListCode: SettingsRepository.SettingsListCode

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings_option)
        (application as MyApplication).appComponent.inject(this)
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, ACTIVITY_TAG, null)

        // The cast throws if the extra is missing or of another type; launch() always sets it.
        settingsListCode = intent.getSerializableExtra(SETTING_OPTION_IDENTIFIER) as SettingsRepository.SettingsListCode
        when (settingsListCode) {
            SettingsRepository.SettingsListCode.InactivityTimeout -> {
                tvSettingsOptionHeader.text = getString(R.string.msg_inactivity_timeout)
                tvSettingsOptionDescription.text = getString(R.string.msg_inactivity_timeout_description)

            }
            else -> {
                // Every code other than InactivityTimeout gets the classification texts.
                tvSettingsOptionHeader.text = getString(R.string.msg_canadian_classification)
                tvSettingsOptionDescription.text = getString(R.string.msg_canadian_classification_description)
            }
        }

        bind()
    }

    override fun onResume() {
        super.onResume()
        updateFocus()
    }

    override fun onPause() {
        super.onPause()
        // clear() disposes subscriptions but keeps the container usable, so a later bind() can
        // still add to it.
        compositeDisposable.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The position is shared across instances, so resetting it stops the next screen from
        // starting on this one's row.
        settingsListLastItemPosition = 0
    }

    override fun <T> onClick(isNewSelectionMade: Boolean, value: T) {
        when (settingsListCode) {
            SettingsRepository.SettingsListCode.InactivityTimeout -> {
                // Re-picking the current value writes nothing and skips the rebind.
                if (isNewSelectionMade.not()) return
                settingsOptionViewModel.updateInactivityTimeoutPref(value as Int)
                bind()
                updateFocus()
            }
            else -> {
                // The selection is only applied once the entered PIN has been validated
                with(ActivityUtil) {
                    showPinVerificationDialog { keyboardPin ->
                        val isPinValid = settingsOptionViewModel.validatePin(keyboardPin, value as String)
                        if (isPinValid) {
                            bind()
                            updateFocus()
                        }
                        // The lambda hands the validation result back to the dialog.
                        isPinValid
                    }
                }
            }
        }
    }

    private fun bind() {
        // Each call adds a new subscription; older ones stay until onPause clears them.
        val dataForSettingsOption = settingsOptionViewModel.getDataForSettingsOption(settingsListCode)
        compositeDisposable.add(dataForSettingsOption.subscribe(
                { setUpView(it) },
                {
                    Crashlytics.logException(it)
                    it.printStackTrace()
                }))
    }

    private fun setUpView(data: Any) {
        // A fresh adapter is built on every emission instead of updating the old one.
        val settingsListAdapter = SettingsOptionListAdapter(this, data, this, settingsListCode)
        lvSettingsOption.adapter = settingsListAdapter
        lvSettingsOption.itemsCanFocus = true
    }

    private fun updateFocus() {
        // The child index is the list position minus firstVisiblePosition, so position 7 with row
        // 5 first visible gives child 2. If that child is not laid out or is not a RelativeLayout,
        // no focus is requested.
        lvSettingsOption.setSelection(settingsListLastItemPosition)
        lvSettingsOption.isSelected = true
        (lvSettingsOption.getChildAt(settingsListLastItemPosition - lvSettingsOption.firstVisiblePosition) as? RelativeLayout)?.requestFocus()
    }

    companion object {

        private const val ACTIVITY_TAG = "settings_options"
        private const val SETTING_OPTION_IDENTIFIER = "identifier"
        /**
         * This value is read by updateFocus and reset to 0 in onDestroy.
         */
        var settingsListLastItemPosition: Int = 0

        fun launch(context: Context, settingsListCode: SettingsRepository.SettingsListCode) {
            val intent = Intent(context, SettingsOptionActivity::class.java)
            intent.putExtra(SETTING_OPTION_IDENTIFIER, settingsListCode)
            context.startActivity(intent)
        }
    }
}
