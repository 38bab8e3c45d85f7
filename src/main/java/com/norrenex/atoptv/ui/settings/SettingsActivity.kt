/*
 * Shows a TV settings screen with the customer's details, a focusable list of settings rows and a
 * sign-out button. Settings data comes from the injected view model on every resume and is
 * rendered by setUpViews, and row clicks come back through onClick to open option screens, toggle
 * captions or show alerts. Signing out runs from the confirmation dialog through signOut and
 * handleUiEvents to navigateToLogin. The canStartActivity and canLaunchLogin flags, shared between
 * the lifecycle callbacks and navigateToLogin, hold back a login launch requested while paused
 * until the next onResume.
 */
package com.norrenex.atoptv.ui.settings

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.crashlytics.android.Crashlytics
import com.google.firebase.analytics.FirebaseAnalytics
import com.norrenex.atoptv.R
import com.norrenex.atoptv.app.Constant
import com.norrenex.atoptv.app.MyApplication
import com.norrenex.atoptv.data.SettingsRepository.SettingsData
import com.norrenex.atoptv.data.SettingsRepository.SettingsData.ListItem
import com.norrenex.atoptv.data.SettingsRepository.SettingsListCode
import com.norrenex.atoptv.ui.base.BaseActivity
import com.norrenex.atoptv.ui.login.LoginActivity
import com.norrenex.atoptv.ui.privacypolicy.PrivacyPolicyActivity
import com.norrenex.atoptv.ui.settingsoption.SettingsOptionActivity
import com.norrenex.atoptv.util.ActivityUtil
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_settings.*
import javax.inject.Inject

class SettingsActivity : BaseActivity(),
    SettingsListClickListener {

    companion object {

        /**
         * Row index that gets focus when the list is rebuilt or when D-pad right is pressed on the
         * sign-out button; it lives in the companion so every instance shares it, and onDestroy
         * puts it back to 1.
         */
        var settingsListLastItemPosition = 1

        fun launch(context: Context) {
            val intent = Intent(context, SettingsActivity::class.java)
            context.startActivity(intent)
        }
    }

    @Inject
    lateinit var settingsViewModel: SettingsViewModel

    lateinit var adapter: SettingsListAdapter

    private val compositeDisposable = CompositeDisposable()

    /**
     * True only between onResume and onPause, so navigateToLogin never starts an activity while
     * the screen is paused.
     */
    private var canStartActivity: Boolean = true

    /**
     * Set when login was requested while paused; onResume then navigates to login instead of
     * loading the settings.
     */
    private var canLaunchLogin: Boolean = false

    /**
     * Lets setUpViews give focus back to the button instead of the list after a reload.
     */
    private var isCurrentFocusInButton: Boolean = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_settings)

        (application as MyApplication).appComponent.inject(this)
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "SettingsActivity", null)

        tvCustomerName.text = Constant.config.customer?.name
        tvCustomerEmail.text = Constant.config.customer?.email
        tvRenewalDate.text =
                "Subscription expires on: ${Constant.config.customer?.expiryDate}"


        btnSignOut.setOnClickListener {
            showSignOutAlert()
        }

        //sets view colors
        val background = btnSignOut.background as GradientDrawable
        // The cast needs the button's background to be a GradientDrawable; this same drawable
        // object is recoloured by the focus listener below, grey with white text when unfocused
        // and white with black text when focused.
        background.setColor(Color.rgb(108, 108, 108))
        btnSignOut.setTextColor(Color.WHITE)

        //updates the colors when the focus changes
        btnSignOut.setOnFocusChangeListener { view, isFocused ->
            isCurrentFocusInButton = isFocused

            if (isFocused) {
                background.setColor(Color.WHITE)
                btnSignOut.setTextColor(Color.BLACK)
            } else {
                background.setColor(Color.rgb(108, 108, 108))
                btnSignOut.setTextColor(Color.WHITE)
            }
        }
    }



    override fun onResume() {
        super.onResume()
        // Set again before the check below so navigateToLogin can actually launch the login
        // screen.
        canStartActivity = true

        //checks whether to navigate to login screen
        if (canLaunchLogin) {
            navigateToLogin()
            return
        }

        // The list is rebuilt every time the screen returns to the foreground; the subscription is
        // kept in compositeDisposable and cleared in onDestroy.
        compositeDisposable.add(
            settingsViewModel.getSettingsData()
                .subscribe(
                    { settingsUiModel ->
                        setUpViews(settingsUiModel)
                    },
                    { error ->
                        Crashlytics.logException(error)
                        error.printStackTrace()
                    })
        )
    }

    override fun onPause() {
        super.onPause()
        canStartActivity = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets the shared focus index so the next instance starts on row 1.
        settingsListLastItemPosition = 1
        compositeDisposable.clear()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val action = event.action
        val keyCode = event.keyCode
        // Only the key-down of D-pad right on the focused button moves focus into the list, at the
        // remembered row. getChildAt counts visible child views, and when that child is not a
        // RelativeLayout the safe cast gives null and no focus is requested. The event still goes
        // on to super.
        if (btnSignOut.isFocused && action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            lvSettings.setSelection(settingsListLastItemPosition)
            lvSettings.isSelected = true
            val child = lvSettings.getChildAt(settingsListLastItemPosition)
            (child as? RelativeLayout)?.requestFocus()
        }

        return super.dispatchKeyEvent(event)
    }


    override fun onClick(view: View, settingsListItem: ListItem<*>) {
        when (settingsListItem.code) {
            SettingsListCode.InactivityTimeout -> {
                SettingsOptionActivity.launch(this, settingsListItem.code)
            }

            SettingsListCode.CanadianClassifications -> {
                SettingsOptionActivity.launch(this, settingsListItem.code)
            }

            SettingsListCode.ClosedCaptions -> {
                // Reads the label currently shown in the row's toggle and lets the view model
                // decide what to store.
                val closedCaptionToggle = view.findViewById<TextView>(R.id.tvClosedCaptionToggle)
                settingsViewModel.updateClosedCaptionInPref(closedCaptionToggle.text.toString())
            }

            SettingsListCode.PrivacyPolicy -> {
                //If the Privacy Policy data is not fetched display the message
                if(Constant.privacyPolicy == getString(R.string.msg_privacy_policy)){
                    with(ActivityUtil) { showSimpleAlert("", getString(R.string.msg_privacy_policy), "Ok") {} }
                }else{
                    PrivacyPolicyActivity.launch(this)
                }
            }

            SettingsListCode.GetHelp -> {
                with(ActivityUtil) { showSimpleAlert("", getString(R.string.msg_get_help), "Ok") {} }
                }
        }
    }

    private fun signOut() {
        compositeDisposable.add(
            settingsViewModel.logout()
                .subscribe(
                    { uiModel ->
                        handleUiEvents(uiModel)
                    },
                    { error ->
                        error.printStackTrace()
                    })
        )
    }

    /**
     * Loading hides the button and shows the spinner, Success goes to login, and Error shows an
     * alert whose dismissal brings the button back; any other value is ignored.
     */
    private fun handleUiEvents(settingsUiModel: SettingsUiModel) {
        if (settingsUiModel == SettingsUiModel.Loading) {
            showLoading(true)
        } else if (settingsUiModel == SettingsUiModel.Success) {
            navigateToLogin()
        } else if (settingsUiModel == SettingsUiModel.Error) {
            showErrorAlert()
        }
    }

    private fun setUpViews(settingsListItems: List<SettingsData>) {
        // A new adapter is built on every load, with this activity as the row click listener.
        adapter = SettingsListAdapter(this, settingsListItems, this)

        lvSettings.adapter = adapter

        //lets the views inside the list rows take the focus
        lvSettings.itemsCanFocus = true


        if (isCurrentFocusInButton) {
            btnSignOut.requestFocus()
        } else {
            // Focus goes to the remembered row, or to the button when it last held focus.
            lvSettings.setSelection(settingsListLastItemPosition)
            lvSettings.isSelected = true
            val child = lvSettings.getChildAt(settingsListLastItemPosition)
            (child as? RelativeLayout)?.requestFocus()
        }
    }

    internal fun showLoading(canShow: Boolean) {
        // INVISIBLE keeps the button's layout space, so the spinner swaps in without shifting the
        // screen.
        btnSignOut.visibility = if (canShow) View.INVISIBLE else View.VISIBLE
        pbSignoutLoader.visibility = if (canShow) View.VISIBLE else View.INVISIBLE


        // Focus moves to the spinner whichever way canShow is set.
        pbSignoutLoader.requestFocus()
    }

    private fun showErrorAlert() {
        with(ActivityUtil) { showSimpleAlert("", getString(R.string.error_signout), "Ok") {
            showLoading(false)
        } }
    }

    private fun navigateToLogin() {
        // While paused the launch is only recorded, and onResume carries it out later.
        if (canStartActivity){
            LoginActivity.launch(this, null)
        } else {
            canLaunchLogin = true
        }
    }
    private fun showSignOutAlert() {
        val alertDialog = AlertDialog.Builder(
            this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth
        ).create()
        // Not cancelable, so the dialog closes only through its two buttons.
        alertDialog.setCancelable(false)
        alertDialog.setMessage(getString(R.string.msg_signout_info))
        alertDialog.setButton(
            AlertDialog.BUTTON_POSITIVE, getString(R.string.msg_signout),
            DialogInterface.OnClickListener { _, _ ->
                signOut()
                // signOut only subscribes, so the dialog closes at once while the logout result
                // reaches handleUiEvents later.
                alertDialog.cancel()

            })
        alertDialog.setButton(
            AlertDialog.BUTTON_NEGATIVE,
            getString(R.string.msg_cancel)
        )
        { _, _ ->
            alertDialog.cancel()
        }

        alertDialog.show()
    }
}
