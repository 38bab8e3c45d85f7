/*
 * Gives screens a shared base that, for non-free users, polls device status while resumed and
 * shows a countdown prompt after a set number of idle hours. onResume starts the polling
 * subscription and the idle timer, and each user interaction restarts the idle timer. onPause
 * disposes both and cancels the dialogs, timers and tone player. Poll results either launch the
 * login or main screen or show a red weather alert dialog that closes itself after 60 seconds and
 * can loop an alert tone through ExoPlayer. SettingsActivity gets polling but no idle timer.
 */
package com.norrenex.atoptv.ui.base

import android.app.AlertDialog
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.util.TypedValue
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.crashlytics.android.Crashlytics
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.LoopingMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.norrenex.atoptv.R
import com.norrenex.atoptv.app.Constant
import com.norrenex.atoptv.app.MyApplication
import com.norrenex.atoptv.models.WeatherAlert
import com.norrenex.atoptv.ui.login.LoginActivity
import com.norrenex.atoptv.ui.main.MainActivity
import com.norrenex.atoptv.ui.settings.SettingsActivity
import com.norrenex.atoptv.util.ActivityUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Subclasses that override onResume, onPause or onUserInteraction must call super to keep polling
 * and idle tracking working.
 */
open class BaseActivity : AppCompatActivity() {

    /**
     * Set by the inject call in onCreate, so a subclass must not read it before super.onCreate has
     * run.
     */
    @Inject
    lateinit var baseViewModel: BaseViewModel

    /**
     * Disposed before each restart, so only one poll runs per activity.
     */
    private var appWatcher: Disposable? = null
    /**
     * Replaced on every interaction, which is how idle time is measured.
     */
    private var inactivityWatcher: Disposable? = null

    private var inactivityAlert: AlertDialog? = null
    private var inactivityTimer: CountDownTimer? = null

    /**
     * Both are cancelled in onPause and before a newer weather alert replaces them.
     */
    internal var weatherAlertTimer: CountDownTimer? = null
    internal var weatherAlertDialog: AlertDialog? = null

    /**
     * Non-null only while a tone is playing; playAlert uses it to refuse a second tone.
     */
    private var player: SimpleExoPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as MyApplication).appComponent.inject(this)
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        // Free users and SettingsActivity have no idle tracking, so interaction there never starts
        // the timer.
        if (Constant.isFreeUser) return
        if (this is SettingsActivity) return
        // Each interaction drops the pending timer and starts a fresh one, so the prompt appears
        // only after the full timeout passes with no input.
        startInactivityWatcher()
    }

    override fun onResume() {
        super.onResume()
        if (Constant.isFreeUser) return
        // Polling starts before the SettingsActivity check, so settings still react to unlinking
        // and weather alerts.
        startAppWatcher()
        if (this is SettingsActivity) return
        startInactivityWatcher()
    }

    override fun onPause() {
        super.onPause()
        // Dialogs, timers and the tone are torn down for every user, free or not, so none of them
        // fires against a paused activity.
        weatherAlertTimer?.cancel()
        weatherAlertDialog?.cancel()
        inactivityTimer?.cancel()
        inactivityAlert?.cancel()
        stopAlert()
        // Disposal mirrors the checks in onResume: only what was started there is disposed here.
        if (Constant.isFreeUser) return
        appWatcher?.dispose()
        if (this is SettingsActivity) return
        inactivityWatcher?.dispose()
    }

    private fun startAppWatcher() {
        appWatcher?.dispose()
        // Login and main launches pass a reason string; the weather case opens the dialog with the
        // alert payload.
        appWatcher = baseViewModel.checkDeviceStatus().subscribe({ model ->
            when (model) {
                is BaseUiModel.NavigateToLoginActivity -> LoginActivity.launch(this, "deviceRemoved")
                is BaseUiModel.NavigateToMainActivity -> MainActivity.launch(this, "device unlinked")
                is BaseUiModel.ShowWeatherAlert -> showWeatherAlert(model.weatherAlert)
            }
        }, { error ->
            Crashlytics.logException(error)
            error.printStackTrace()
        })
    }

    private fun startInactivityWatcher() {
        inactivityWatcher?.dispose()
        // The preference counts whole hours; with a value of 3 the prompt shows three hours after
        // the last interaction or resume. Results move to the main thread because the alert builds
        // UI.
        inactivityWatcher = Observable.timer(baseViewModel.getInactivityTimeoutPrefs().toLong(), TimeUnit.HOURS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showInactivityAlert()
            }, { error ->
                Crashlytics.logException(error)
                error.printStackTrace()
            })
    }

    private fun showInactivityAlert() {
        inactivityAlert = AlertDialog.Builder(this).create()
        inactivityAlert!!.setCancelable(false)
        inactivityAlert!!.setTitle(getString(R.string.msg_inactivity_alert_title))
        inactivityAlert!!.setMessage(getString(R.string.msg_inactivity_alert))

        // Exits the app unless the user confirms within 30 seconds
        inactivityTimer = object : CountDownTimer(30000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division gives whole seconds, so 29500 ms left shows as 29.
                inactivityAlert!!.setMessage(getString(R.string.msg_inactivity_alert) + " 00:" + millisUntilFinished / 1000 + " seconds")
            }

            override fun onFinish() {
                // Runs only if neither the button nor onPause cancelled the timer within the 30
                // seconds.
                with(ActivityUtil) { this@BaseActivity.exitApp() }
            }
        }.start()

        // The timer is cancelled first so its onFinish cannot exit after the user confirmed; then
        // a new idle period begins.
        inactivityAlert!!.setButton(
            AlertDialog.BUTTON_POSITIVE, getString(R.string.action_inactivity_alert)
        ) { _, _ ->
            inactivityTimer!!.cancel()
            inactivityAlert!!.cancel()
            startInactivityWatcher()
        }

        inactivityAlert!!.show()
    }

    private fun showWeatherAlert(weatherAlert: WeatherAlert) {
        // A newer alert replaces one still shown; its timer must not close the new dialog.
        weatherAlertTimer?.cancel()
        weatherAlertDialog?.cancel()
        // Fonts and colours are set later in the show listener, because the title and message
        // views exist only once the dialog is shown.
        weatherAlertDialog = AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth).create()
        weatherAlertDialog!!.setCancelable(false)
        weatherAlertDialog!!.setTitle(weatherAlert.title)
        weatherAlertDialog!!.setMessage(weatherAlert.message)
        // The button also cancels the 60-second timer so it cannot fire later, then calls the
        // dismissal hook to stop the tone.
        weatherAlertDialog!!.setButton(
            AlertDialog.BUTTON_POSITIVE, "Ok"
        ) { _, _ ->
            weatherAlertDialog!!.cancel()
            weatherAlertTimer?.cancel()
            onWeatherAlertDismissed()
        }

        weatherAlertDialog!!.setOnShowListener {
            val window = (it as AlertDialog).window
            if (window != null) {
                // The framework's alertTitle and message views are looked up by name at runtime.
                val titleView = weatherAlertDialog!!.findViewById<TextView>(resources.getIdentifier("alertTitle", "id", "android"))
                val messageView = weatherAlertDialog!!.findViewById<TextView>(resources.getIdentifier("message", "id", "android"))
                val tf = Typeface.createFromAsset(assets, "fonts/arial.ttf")
                titleView.typeface = tf
                // Passing the new typeface back in adds bold on top of the asset font.
                titleView.setTypeface(titleView.typeface, Typeface.BOLD)
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f)
                messageView.typeface = tf
                window.setBackgroundDrawableResource(R.color.default_red)
                // Keep the dialog from covering the whole screen height
                if (window.decorView.height >= Constant.DEVICE_HEIGHT) {
                    // Height becomes 200 pixels less than DEVICE_HEIGHT while width is kept; a
                    // DEVICE_HEIGHT of 1080 gives 880.
                    window.setLayout(window.decorView.width, Constant.DEVICE_HEIGHT - 200)
                }
            }

            // An alert without a tone address is shown without a tone.
            weatherAlert.toneURL?.let { url -> onWeatherAlertShown(url) }

            // Started only once the dialog is visible, so the 60 seconds count from display;
            // onTick is empty because no countdown is shown.
            weatherAlertTimer = object : CountDownTimer(60000, 1000) {
                override fun onTick(millisUntilFinished: Long) {}

                override fun onFinish() {
                    weatherAlertDialog!!.cancel()
                    // Auto-dismissal goes through the same hook as the button, so the tone stops
                    // either way.
                    onWeatherAlertDismissed()
                }
            }.start()
        }

        weatherAlertDialog!!.show()
    }

    private fun playAlert(toneUrl: String) {
        // While a tone plays, a newer alert's URL is ignored until stopAlert clears the player.
        if (player != null)
            return

        val trackSelector = DefaultTrackSelector()
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector)

        val dataSourceFactory  = DefaultDataSourceFactory(this, Util.getUserAgent(this, packageName))
        val audioSource: MediaSource = ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(toneUrl))
        // Looping repeats the tone without end, so playback stops only through stopAlert.
        val loopingSource = LoopingMediaSource(audioSource)
        player!!.prepare(loopingSource)
        player!!.setPlayWhenReady(true)
    }

    private fun stopAlert() {
        player?.release()
        // Clearing the reference lets the next playAlert build a fresh player; with no player the
        // call does nothing.
        player = null
    }

    /**
     * Subclasses overriding this replace the tone playback unless they call super.
     */
    open fun onWeatherAlertShown(toneUrl: String) {
        playAlert(toneUrl)
    }

    /**
     * Called from the button and the 60-second timer; onPause calls stopAlert directly instead.
     */
    open fun onWeatherAlertDismissed(){
        stopAlert()
    }
}
