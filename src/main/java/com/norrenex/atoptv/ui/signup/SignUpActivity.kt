/*
 * Collects the sign-up form on a D-pad-driven screen, sends it to SignUpViewModel as a
 * SignUpEvent, and turns the resulting SignUpUiModel stream into progress indicators, field
 * errors, dialogs or navigation. onCreate injects the view model, subscribes to region data to
 * fill the province and city spinners, and wires the buttons. Every view-model result, including
 * those triggered from dialog buttons (login, retry), comes back through handleUiEvents. All
 * subscriptions share compositeDisposable, which is cleared in onDestroy. Navigation requested
 * while the activity is paused is held in flags and replayed by onResume.
 */
package com.norrenex.atoptv.ui.signup

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.crashlytics.android.Crashlytics
import com.norrenex.atoptv.R
import com.norrenex.atoptv.app.MyApplication
import com.norrenex.atoptv.models.ServiceRegionData
import com.norrenex.atoptv.ui.epg.EPGActivity
import com.norrenex.atoptv.ui.main.MainActivity
import com.norrenex.atoptv.util.ActivityUtil

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_sign_up.*

class SignUpActivity : AppCompatActivity() {
    companion object {
        /**
         * Starts the screen with a plain intent that carries no extras.
         */
        fun launch(context: Context) {
            context.startActivity(Intent(context, SignUpActivity::class.java))
        }
    }

    // Filled by appComponent.inject in onCreate; it must not be read before that call, since
    // reading an unset lateinit property throws.
    @Inject
    lateinit var signUpViewModel: SignUpViewModel

    // Holds every subscription this activity makes, so that onDestroy can dispose them all at once
    // and no callback reaches the views afterwards.
    internal val compositeDisposable = CompositeDisposable()

    // True from onResume until onPause; the navigate helpers start an activity only while it is
    // true.
    private var canStartActivity: Boolean = true
    // Set when the main screen is requested while paused; onResume acts on it only when
    // canLaunchEpg is false.
    private var canLaunchMainScreen: Boolean = false
    // Set when the EPG is requested while paused; onResume checks this before canLaunchMainScreen,
    // so the EPG wins if both are set.
    private var canLaunchEpg: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)
        (application as MyApplication).appComponent.inject(this)
        getGoogleAccountDetails()
        // The spinners get adapters only when serviceRegionData emits. A failure is logged and
        // printed but shows nothing to the user.
        compositeDisposable.add(signUpViewModel.serviceRegionData
                .subscribe({ setUpViews(it) }, {
                    Crashlytics.logException(it)
                    it.printStackTrace()
                }))

        // Pressing D-pad up in the password field scrolls the form back to the top.
        etSignUpPassword.setOnKeyListener { _, _, event ->
            if (etSignUpPassword.isFocused &&
                    event.action == KeyEvent.ACTION_DOWN &&
                    event.keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                nestedScrollView.scrollTo(0, 0)
            }
            // Returning false leaves the key unconsumed, so normal focus movement still happens
            // after the scroll.
            false
        }

        // Gaining focus scales the button up with white text; losing focus scales it back down
        // with black text. btSignUp uses the same pair.
        btnCancel.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                with(ActivityUtil) { btnCancel.loadAnimationWithTextColor(R.anim.scaleup, Color.WHITE) }
            } else {
                with(ActivityUtil) { btnCancel.loadAnimationWithTextColor(R.anim.scaledown, Color.BLACK) }
            }
        }
        // Gives a way to leave the screen while the back key does nothing.
        btnCancel.setOnClickListener {
            finish()
        }

        btSignUp.setOnClickListener {
            // The spinner labels "Male" and "Female" become "M" and "F"; any other label is passed
            // on unchanged.
            val gender = when (spGender.selectedItem.toString()) {
                "Male" -> "M"
                "Female" -> "F"
                else -> spGender.selectedItem.toString()
            }
            // Every field is read at click time, so the event reflects the form exactly as it is
            // when the button is pressed.
            val event = SignUpEvent(etFirstName.text.toString(), etLastName.text.toString(),
                    etEmail.text.toString(), etSignUpPassword.text.toString(),
                    etConfirmPassword.text.toString(), etPhone.text.toString(), gender,
                    etAddressLine1.text.toString(), etAddressLine2.text.toString(),
                    spCity.selectedItem.toString(), spProvince.selectedItem.toString(),
                    etPostalCode.text.toString())
            // Each click wraps its event in a one-item Observable and adds a new subscription,
            // whose results go to handleUiEvents.
            compositeDisposable.add(signUpViewModel.signUp(Observable.just(event))
                    .subscribe({ handleUiEvents(it) }, {
                        Crashlytics.logException(it)
                        it.printStackTrace()
                    }))
        }
        btSignUp.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                with(ActivityUtil) { btSignUp.loadAnimationWithTextColor(R.anim.scaleup, Color.WHITE) }
            } else {
                with(ActivityUtil) { btSignUp.loadAnimationWithTextColor(R.anim.scaledown, Color.BLACK) }
            }
        }
        // Gives the first field initial focus so D-pad input starts at the top of the form.
        etFirstName.requestFocus()
    }

    override fun onResume() {
        super.onResume()
        // Re-enables navigation, then replays any screen change that was requested while paused.
        canStartActivity = true
        if (canLaunchEpg) {
            navigateToEpg()
        } else if (canLaunchMainScreen) {
            navigateToMainScreen()
        }
    }

    override fun onPause() {
        super.onPause()
        // From here until the next onResume, navigateToEpg and navigateToMainScreen only record
        // the request.
        canStartActivity = false
    }

    // Back navigation is disabled on this screen
    override fun onBackPressed() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear disposes every held subscription and leaves the container usable.
        compositeDisposable.clear()
    }

    private fun getGoogleAccountDetails() {
    }

    // Gender options come from a resource array, provinces from country.provinces, and cities are
    // filled later by the province listener.
    private fun setUpViews(country: ServiceRegionData.Country) {
        // SetUp Gender Spinner
        val spinnerArrayAdapter = ArrayAdapter.createFromResource(this, R.array.genders,
                R.layout.custom_spinner_item)
        spinnerArrayAdapter.setDropDownViewResource(R.layout.custom_spinner_item)
        spGender.adapter = spinnerArrayAdapter
        // Tints the spinner background white with SRC_ATOP; the province and city spinners get the
        // same tint.
        spGender.background.setColorFilter(ContextCompat.getColor(this, android.R.color.white),
                PorterDuff.Mode.SRC_ATOP)

        // SetUp Province Spinner
        val provinceArrayAdapter = ArrayAdapter(this, R.layout.custom_spinner_item,
                country.provinces)
        provinceArrayAdapter.setDropDownViewResource(R.layout.province_spinner_item)
        spProvince.adapter = provinceArrayAdapter
        spProvince.background.setColorFilter(ContextCompat.getColor(this, android.R.color.white),
                PorterDuff.Mode.SRC_ATOP)
        // The position from the province spinner is used to index country.serviceRegion, so
        // provinces and serviceRegion must list regions in the same order and have the same
        // length. Each selection replaces the city adapter, so the city choice resets whenever the
        // province changes.
        spProvince.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // For example, selecting position 2 shows country.serviceRegion[2].cities. Android
            // also reports the initial selection after the adapter is set, so cities for position
            // 0 appear without any user input.
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val cityArrayAdapter = ArrayAdapter(this@SignUpActivity,
                        R.layout.custom_spinner_item, country.serviceRegion[position].cities)
                cityArrayAdapter.setDropDownViewResource(R.layout.province_spinner_item)
                spCity.adapter = cityArrayAdapter
                spCity.background.setColorFilter(ContextCompat.getColor(this@SignUpActivity,
                        android.R.color.white), PorterDuff.Mode.SRC_ATOP)
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }
    }

    // Loading hides the buttons, and only the OK in showSignUpFailureAlert shows them again.
    // SignUpError only sets field errors and leaves progress and button visibility as they are.
    private fun handleUiEvents(uiModel: SignUpUiModel) {
        when (uiModel) {
            is SignUpUiModel.SignUpError -> updateErrors(uiModel.error)
            is SignUpUiModel.Error -> {
                showLoadingProgress(false)
                showChannelFetching(false)
                handleError(uiModel.error)
            }
            SignUpUiModel.Loading -> {
                showLoadingProgress(true)
                showButtons(false)
            }
            SignUpUiModel.InvalidIsp -> {
                // InvalidIsp and Success both go through the helpers that defer navigation while
                // the activity is paused.
                navigateToMainScreen()
            }
            SignUpUiModel.Success -> {
                navigateToEpg()
            }
            SignUpUiModel.FetchingChannels -> {
                showLoadingProgress(false)
                showChannelFetching(true)
            }
            SignUpUiModel.DeviceLimitExceeded -> {
                showLoadingProgress(false)
                showDeviceLimitExceedAlert()
            }
            SignUpUiModel.ExistingCustomer -> {
                showLoadingProgress(false)
                showExistingCustomerAlert()
            }
        }
    }

    // Each state puts an error on one field, except GENDER, which shows a toast because the
    // spinner has no error text here, and SIGNUP_FAILURE, which opens a dialog.
    private fun updateErrors(error: SignUpUiModel.SignUpErrorState) {
        when (error) {
            SignUpUiModel.SignUpErrorState.FIRST_NAME -> {
                etFirstName.error = getString(R.string.error_first_name)
            }
            SignUpUiModel.SignUpErrorState.PASSWORD -> {
                etSignUpPassword.error = getString(R.string.error_password)
            }
            SignUpUiModel.SignUpErrorState.CONFIRM_PASSWORD -> {
                etConfirmPassword.error = getString(R.string.error_confirm_password)
            }
            SignUpUiModel.SignUpErrorState.PHONE_NO -> {
                etPhone.error = getString(R.string.error_phoneno)
            }
            SignUpUiModel.SignUpErrorState.GENDER -> {
                showToast(getString(R.string.select_gender))
            }
            SignUpUiModel.SignUpErrorState.ADDRESS -> {
                etAddressLine1.error = getString(R.string.error_address_line)
            }
            SignUpUiModel.SignUpErrorState.POSTAL_CODE -> {
                etPostalCode.error = getString(R.string.error_postal_code)
            }
            SignUpUiModel.SignUpErrorState.SIGNUP_FAILURE -> {
                showSignUpFailureAlert()
            }
        }
    }

    private fun showSignUpFailureAlert() {
        val message = getString(R.string.error_default)
        val alertDialog = AlertDialog.Builder(this,
                android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth).create()
        alertDialog.setTitle("")
        // The dialog cannot be dismissed by back or an outside tap, so OK is the only way to close
        // it.
        alertDialog.setCancelable(false)
        alertDialog.setMessage(message)
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok")
        { _, _ ->
            showLoadingProgress(false)
            showButtons(true)
            alertDialog.cancel()
        }
        alertDialog.show()
    }

    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    internal fun showLoadingProgress(canShow: Boolean) {
        // INVISIBLE keeps the view's layout space, so the form does not shift when the loader
        // toggles. The two helpers below use it the same way.
        pbSignUpLoader.visibility = if (canShow) View.VISIBLE else View.INVISIBLE
    }

    internal fun showButtons(canShow: Boolean) {
        llSignUpBtnLayout.visibility = if (canShow) View.VISIBLE else View.INVISIBLE
    }

    private fun showChannelFetching(canShow: Boolean) {
        // Shows or hides the overlay that appears while channels are being fetched.
        rlChannelFetchLayout.visibility = if (canShow) View.VISIBLE else View.INVISIBLE
        if (canShow) {
            btnSignUp.requestFocus()
        }
    }

    private fun showExistingCustomerAlert() {
        val message = getString(R.string.msg_existing_customer)
        val alertDialog = AlertDialog.Builder(this,
                android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth).create()
        alertDialog.setTitle("")
        alertDialog.setCancelable(false)
        alertDialog.setMessage(message)
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok")
        { _, _ ->
            compositeDisposable.add(signUpViewModel.login()
                    .subscribe({
                        handleUiEvents(it)
                    }, {
                        Crashlytics.logException(it)
                        it.printStackTrace()
                    }))
            alertDialog.cancel()
        }
        alertDialog.show()
    }

    private fun handleError(uiError: SignUpUiModel.ErrorState) {
        // The message is the same default text for every ErrorState; only the retry action depends
        // on uiError.
        val message = getString(R.string.error_default)
        val positiveButtonText = getString(R.string.msg_retry)
        val alertDialog = AlertDialog.Builder(this,
                android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth).create()
        alertDialog.setTitle("")
        alertDialog.setCancelable(false)
        alertDialog.setMessage(message)
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveButtonText)
        { _, _ ->
            compositeDisposable.add(signUpViewModel.handleError(uiError)
                    .subscribe({ handleUiEvents(it) }, {
                        Crashlytics.logException(it)
                        it.printStackTrace()
                    }))
            alertDialog.cancel()
        }
        alertDialog.show()
    }

    private fun showDeviceLimitExceedAlert() {
        val message = getString(R.string.msg_device_limit_exceeded)
        val alertDialog = AlertDialog.Builder(this,
                android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth).create()
        alertDialog.setTitle("")
        alertDialog.setCancelable(false)
        alertDialog.setMessage(message)
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok")
        { _, _ ->
            finish()
            alertDialog.cancel()
        }
        alertDialog.show()
    }

    private fun navigateToEpg() {
        // While paused, the request is recorded and onResume launches the EPG later.
        if (canStartActivity) {
            EPGActivity.launch(this)
        } else {
            canLaunchEpg = true
        }
    }

    private fun navigateToMainScreen() {
        // Same deferral as navigateToEpg, using canLaunchMainScreen.
        if (canStartActivity) {
            MainActivity.launch(this, "")
        } else {
            canLaunchMainScreen = true
        }
    }
}
