/*
 * Runs the login screen. Button clicks call the injected LoginViewModel, which returns a stream of
 * LoginUiModel values. Each value goes to handleUiEvents, which shows progress, shows error or
 * retry dialogs, or opens another screen. All subscriptions share one CompositeDisposable that is
 * cleared in onDestroy. A screen change starts only while canStartActivity is true (between
 * onResume and onPause); a result that arrives while paused sets a pending flag, and onResume
 * replays it.
 */
package com.norrenex.atoptv.ui.login

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.crashlytics.android.Crashlytics
import com.google.firebase.analytics.FirebaseAnalytics
import com.norrenex.atoptv.R
import com.norrenex.atoptv.app.MyApplication
import com.norrenex.atoptv.ui.epg.EPGActivity
import com.norrenex.atoptv.ui.login.LoginUiModel.ChannelFetchError
import com.norrenex.atoptv.ui.login.LoginUiModel.InvalidIspOrPackageExpired
import com.norrenex.atoptv.ui.login.LoginUiModel.Loading
import com.norrenex.atoptv.ui.login.LoginUiModel.ShowErrorAlert
import com.norrenex.atoptv.ui.login.LoginUiModel.Success
import com.norrenex.atoptv.ui.main.MainActivity
import com.norrenex.atoptv.ui.signup.SignUpActivity
import com.norrenex.atoptv.util.ActivityUtil
import com.norrenex.atoptv.util.ActivityUtil.loadAnimationWithTextColor

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.activity_login.*

import javax.inject.Inject

class LoginActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Set by the appComponent.inject call in onCreate, which runs before any click listener is
     * attached, so the handlers below can use it.
     */
    @Inject
    lateinit var viewModel: LoginViewModel

    /**
     * Holds the subscriptions from the sign-in, skip and retry actions, so onDestroy can dispose
     * them all together.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * True from onResume until onPause; navigateToEpgScreen and navigateToMainScreen start an
     * activity only while it is true.
     */
    private var canStartActivity = true
    /**
     * Set by navigateToEpgScreen when a Success arrives while paused; onResume checks it before
     * canStartMainActivity, so the EPG screen wins if both are set.
     */
    private var canStartEpg = false
    private var canStartMainActivity = false

    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private val REQUESTCODE_FOR_RUNTIME_PERMISSION = 0x65
    /**
     * Grows across sign-up clicks; the contains check keeps GET_ACCOUNTS from being added twice.
     */
    private var permissions = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any synthetic view reference below is used.
        setContentView(R.layout.activity_login)
        (application as MyApplication).appComponent.inject(this)
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, ACTIVITY_TAG, null)
        // With no ACTIVITY_TAG string extra (for example, launch called with a null identifier),
        // the login form shows; with one, only the deactivated notice and the alternate sign-in
        // button show.
        showOrHideMainLayout(intent.getStringExtra(ACTIVITY_TAG) == null)


        // Sign-in and skip turn white and scale up on focus; sign-up uses the opposite colours,
        // black when focused and white when not.
        btnSignIn.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                btnSignIn.loadAnimationWithTextColor(R.anim.scaleup, Color.WHITE)
            } else {
                btnSignIn.loadAnimationWithTextColor(R.anim.scaledown, Color.BLACK)
            }

        }
        btnSkipNow.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                btnSkipNow.loadAnimationWithTextColor(R.anim.scaleup, Color.WHITE)
            } else {
                btnSkipNow.loadAnimationWithTextColor(R.anim.scaledown, Color.BLACK)
            }

        }
        btnSignUp.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                btnSignUp.loadAnimationWithTextColor(R.anim.scaleup, Color.BLACK)
            } else {
                btnSignUp.loadAnimationWithTextColor(R.anim.scaledown, Color.WHITE)
            }

        }

        btnSignUp.setOnClickListener(this)
        btnSkipNow.setOnClickListener(this)
        btnSignIn.setOnClickListener(this)
        btnAlternateSignIn.setOnClickListener(this)


        // Done on the password field hides the keyboard and moves focus to sign-in; returning
        // false leaves the action unconsumed, so default handling still runs.
        etPassword.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(etPassword.windowToken, 0)
                btnSignIn.requestFocus()
            }
            false
        }
    }

    override fun onResume() {
        super.onResume()
        // Must be set before the replay below, because both navigate methods check it.
        canStartActivity = true
        // Run a navigation that was deferred while the activity was paused
        if (canStartEpg) {
            navigateToEpgScreen()
        } else if (canStartMainActivity) {
            navigateToMainScreen()
        }
    }

    override fun onPause() {
        super.onPause()
        canStartActivity = false
    }

    /**
     * Only index 0 is checked, since GET_ACCOUNTS is the only permission ever added; after a
     * denial where no rationale would be shown, a toast explains that the permission is needed.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == REQUESTCODE_FOR_RUNTIME_PERMISSION) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                SignUpActivity.launch(this)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (permissions.isNotEmpty() && !shouldShowRequestPermissionRationale(permissions[0])) {
                    Toast.makeText(this, R.string.msg_permission_required, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnSignIn -> {
                val username = etUsername.text.toString()
                val password = etPassword.text.toString()
                // Observable.just emits this one LoginEvent; every click adds a new subscription,
                // so repeated taps can run several logins at once.
                compositeDisposable.add(
                    viewModel.login(Observable.just(LoginEvent(username, password))).subscribe({
                        handleUiEvents(it)
                    }, {
                        // Stream errors are only logged, so the progress bar keeps whatever state
                        // the last emitted model set.
                        Crashlytics.logException(it)
                        it.printStackTrace()
                    })
                )

            }

            R.id.btnAlternateSignIn -> {
                showOrHideMainLayout(true)
            }

            R.id.btnSignUp -> {
                // Before API 23, permissions are granted at install time, so the else branch opens
                // sign-up directly.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                    if (!permissions.contains(Manifest.permission.GET_ACCOUNTS)) {
                        permissions.add(Manifest.permission.GET_ACCOUNTS)
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.size > 0) {
                    requestPermissions(permissions.toTypedArray(), REQUESTCODE_FOR_RUNTIME_PERMISSION)
                } else {
                    SignUpActivity.launch(this)
                }

            }
            // Skip asks for free channels and routes the results through the same handler as
            // sign-in.
            R.id.btnSkipNow -> {
                compositeDisposable.add(
                    viewModel.getFreeChannels().subscribe({
                        handleUiEvents(it)
                    }, {
                        Crashlytics.logException(it)
                        it.printStackTrace()
                    })
                )
            }

        }

    }

    /**
     * Object states are matched by equality and ShowErrorAlert by type, because it carries a
     * message; any other value is ignored. Only ShowErrorAlert hides the progress bar here.
     */
    fun handleUiEvents(loginUiModel: LoginUiModel) {
        when {
            loginUiModel == Loading -> showLoadingProgress(true)

            loginUiModel is ShowErrorAlert -> {
                showLoadingProgress(false)
                showErrorAlert(loginUiModel.message)
            }

            loginUiModel == Success -> navigateToEpgScreen()

            loginUiModel == InvalidIspOrPackageExpired -> navigateToMainScreen()

            loginUiModel == ChannelFetchError -> showRetryAlert()
        }
    }

    private fun showRetryAlert() {
        val msg = getString(R.string.error_default)
        val retry = getString(R.string.msg_retry)
        // The dialog cannot be cancelled, so the retry button is the only way out.
        val builder = AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth)
        val dialog = builder.create()
        dialog.setTitle("")
        dialog.setCancelable(false)
        dialog.setMessage(msg)
        // Retry calls getChannels rather than login; another ChannelFetchError opens a new dialog
        // through handleUiEvents.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, retry) { _, _ ->
            compositeDisposable.add(
                viewModel.getChannels().subscribe({
                    handleUiEvents(it)
                }, {
                    Crashlytics.logException(it)
                    it.printStackTrace()
                })
            )
            dialog.cancel()
        }
        dialog.show()

    }

    override fun onBackPressed() {
        // Back shows ActivityUtil's exit confirmation with an empty callback instead of the
        // default finish.
        with(ActivityUtil) { showExitAlert {} }
    }

    private fun showOrHideMainLayout(showMainLayout: Boolean) {
        // INVISIBLE rather than GONE keeps each view's space, so the layout does not shift when
        // toggling.
        mainLayout.visibility = if (showMainLayout) View.VISIBLE else View.INVISIBLE
        btnAlternateSignIn.visibility = if (showMainLayout) View.INVISIBLE else View.VISIBLE
        tvDeactivated.visibility = if (showMainLayout) View.INVISIBLE else View.VISIBLE
        if (showMainLayout) {
            etUsername.requestFocus()
        } else {
            btnAlternateSignIn.requestFocus()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear disposes every held subscription, so no later emission reaches handleUiEvents.
        compositeDisposable.clear()
    }

    private fun showErrorAlert(errorMsg: String) {
        val builder = AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth)
        val dialog = builder.create()
        dialog.setTitle("")
        dialog.setCancelable(false)
        dialog.setMessage(errorMsg)
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok") { _, _ ->
            dialog.cancel()
        }
        dialog.show()

    }

    private fun showLoadingProgress(canShow: Boolean) {
        // GONE frees the bar's space; focus routing changes with it.
        pbLoginLoader.visibility = if (canShow) View.VISIBLE else View.GONE
        updateFocusOfButtons(canShow)
    }

    // While loading, focus moves from the buttons are redirected back to themselves
    private fun updateFocusOfButtons(isLoading: Boolean) {
        // Example: while loading, pressing up or right on btnSignIn keeps focus on it; once
        // loading ends, up goes to etPassword and right to btnSkipNow.
        btnSignIn.nextFocusUpId = if (isLoading) R.id.btnSignIn else R.id.etPassword
        btnSignIn.nextFocusRightId = if (isLoading) R.id.btnSignIn else R.id.btnSkipNow
        btnSkipNow.nextFocusUpId = if (isLoading) R.id.btnSkipNow else R.id.etPassword
        // The condition is negated here, but the result matches the lines above: self while
        // loading, btnSignIn otherwise.
        btnSkipNow.nextFocusLeftId = if (!isLoading) R.id.btnSignIn else R.id.btnSkipNow
    }

    private fun navigateToMainScreen() {
        if (canStartActivity) {
            // An empty string is passed as MainActivity's second argument.
            MainActivity.launch(this, "")
        } else {
            canStartMainActivity = true
        }
    }

    private fun navigateToEpgScreen() {
        if (canStartActivity) {
            EPGActivity.launch(this)
        } else {
            canStartEpg = true
        }
    }

    companion object {

        private val ACTIVITY_TAG = LoginActivity::class.java.simpleName

        /**
         * The caller must be an Activity, because it is cast and finished after starting this
         * screen. A null identifier still stores the extra, but getStringExtra then returns null,
         * so the login form shows.
         */
        fun launch(context: Context, identifier: String?) {
            val intent = Intent(context, LoginActivity::class.java)
            intent.putExtra(ACTIVITY_TAG, identifier)
            // CLEAR_TOP with SINGLE_TOP reuses an existing LoginActivity in the task and removes
            // the activities above it; a reused instance receives the intent through onNewIntent
            // rather than onCreate.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            context.startActivity(intent)
            (context as Activity).finish()
        }
    }
}
