/*
 * Provides stateless extension functions on Button, ImageView and Activity for animations and
 * dialogs, plus plain helpers for formatting durations, checking whether an airing is on now, and
 * tagging crash and analytics reports with the customer. Dialogs build an AlertDialog, wire its
 * buttons to caller callbacks and show it at once. The PIN dialog is the exception: it attaches
 * its real button handlers only once the dialog is shown. Customer identity comes from the shared
 * Constant.config, so logUser does nothing until a customer is set there.
 */
package com.norrenex.atoptv.util

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Message
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.crashlytics.android.Crashlytics
import com.google.firebase.analytics.FirebaseAnalytics
import com.norrenex.atoptv.R
import com.norrenex.atoptv.app.Constant
import com.norrenex.atoptv.models.Airing
import java.util.Date
import kotlin.system.exitProcess

/**
 * Description  : Common helpers for animations, dialogs and user logging
 */
object ActivityUtil {

    /**
     * Loads the animation resource through the button's own context and starts it. The text colour
     * is set straight away, not when the animation ends.
     */
    fun Button.loadAnimationWithTextColor(resId: Int, textColor: Int) {

        val animation = AnimationUtils.loadAnimation(context, resId)
        startAnimation(animation)

        setTextColor(textColor)
    }


    fun ImageView.applyBlinkAnimation() {

        // Forces the view visible first, so a hidden image still shows the blink.
        visibility = View.VISIBLE

        // Fades from opaque to transparent over 800 ms, then REVERSE fades it back. One full blink
        // therefore takes 1600 ms, and INFINITE keeps it going until the animation is cleared.
        val anim = AlphaAnimation(1.0f, 0.0f)
        anim.duration = 800 //You can manage the blinking time with this parameter
        anim.interpolator = LinearInterpolator()
        anim.repeatCount = Animation.INFINITE
        anim.repeatMode = Animation.REVERSE
        startAnimation(anim)
    }

    /**
     * To exit from the application
     */
    fun Activity.exitApp() {
        // Finishes this activity and every activity below it in the task, then ends the process
        // with status 0.
        finishAffinity()
        exitProcess(0)
    }

    /**
     * For showing exit app dialog
     */
    fun Activity.showExitAlert(func: () -> Unit) {

        // The dialog is not cancelable, so Back or an outside touch cannot close it; the user must
        // choose Yes or No.
        val alertDialog = AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth).create()
        alertDialog.setCancelable(false)
        alertDialog.setMessage(getString(R.string.msg_exit_alert))

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes") { _, _ ->
            exitApp()
        }

        // Only "No" runs the callback, and it runs before the dialog closes; "Yes" leaves the app
        // without calling it.
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No") { _, _ ->
            func()
            alertDialog.cancel()
        }

        alertDialog.show()
    }

    /**
     * for showing simple alert dialog
     */
    fun Activity.showSimpleAlert(title: String, message: String, buttonTitle: String, func: () -> Unit) {

        val alertDialog = AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth).create()
        alertDialog.setTitle(title)
        alertDialog.setCancelable(false)
        alertDialog.setMessage(message)

        // The callback runs before the dialog is cancelled.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, buttonTitle) { _, _ ->
            func()
            alertDialog.cancel()
        }

        alertDialog.show()
    }

    /**
     * Shows a numeric, masked PIN field whose text is passed to func. The dialog stays open until
     * func returns true or Back is pressed.
     */
    fun Activity.showPinVerificationDialog(func: (String) -> Boolean) {

        val input = EditText(this)
        val lp = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        input.layoutParams = lp
        input.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        input.setTextColor(Color.WHITE)
        input.setImeActionLabel("Done", EditorInfo.IME_ACTION_DONE)
        input.imeOptions = EditorInfo.IME_ACTION_DONE

        val alertDialog = AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth).create()
        alertDialog.setTitle(getString(R.string.msg_enter_pin))
        alertDialog.setCancelable(false)
        // Placeholder buttons; their click handling is set once the dialog is shown so it is not dismissed automatically
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Go", Message())
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Back", Message())

        // Buttons can only be fetched after the dialog is shown. Replacing their click listeners
        // here stops the dialog from closing on its own, so a wrong PIN keeps it open.
        alertDialog.setOnShowListener { _ ->
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                // Empty input shows an error without ever calling func.
                if (input.text.toString() == "") {
                    input.error = getString(R.string.error_no_pin)
                } else {
                    val isCorrect = func(input.text.toString())
                    if (isCorrect)
                        alertDialog.cancel()
                    else
                        input.error = getString(R.string.error_incorrect_pin)
                }
            }

            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener {
                alertDialog.cancel()
            }

        }

        // The field is attached before show(), so it appears inside the dialog.
        alertDialog.setView(input)

        // The keyboard's Done action hides the soft keyboard and moves focus to "Go" instead of
        // submitting. Returning false lets the default editor handling still run.
        input.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {

                val mgr = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                mgr.hideSoftInputFromWindow(input.windowToken, 0)
                val buttonGo = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                // getButton may be null if the dialog has not been shown yet.
                if (buttonGo != null)
                    buttonGo.requestFocus()
                return@OnEditorActionListener false
            }
            false
        })

        alertDialog.show()
    }


    /**
     * Examples: 0 gives "0 hour(s)", 45 gives "45 min(s)", 120 gives "2 hour(s)", 125 gives "2:05
     * hour(s)" and 135 gives "2:15 hour(s)". Negative values fall into the under-60 branch, so -5
     * gives "-5 min(s)".
     */
    fun getTimeInHoursAndMinutesFormat(timeInMinutes: Int): String {

        if (timeInMinutes == 0)
            return "0 hour(s)"

        if (timeInMinutes < 60)
            return timeInMinutes.toString() + " min(s)"

        val hour = timeInMinutes / 60
        val min = timeInMinutes % 60

        return when {
            min == 0 -> hour.toString() + " hour(s)"
            min < 10 -> hour.toString() + ":0" + min.toString() + " hour(s)"
            else -> hour.toString() + ":" + min.toString() + " hour(s)"
        }
    }

    /**
     * An airing counts as live only when the current time lies strictly between its start and end.
     * A missing start or end always gives false.
     */
    fun isAiringLive(airing: Airing): Boolean {
        return when {
            airing.endTime == null || airing.startTime == null -> false
            airing.startTime!!.time < Date().time && Date().time < airing.endTime!!.time -> true
            else -> false
        }
    }

    /**
     * Does nothing when no customer is loaded.
     */
    fun logUser(firebaseAnalytics: FirebaseAnalytics) {
        val customer = Constant.config.customer

        customer?.let {
            // Crashlytics
            Crashlytics.setUserIdentifier(it.id.toString())
            Crashlytics.setUserName(it.name)
            Crashlytics.setUserEmail(it.email)
            Crashlytics.setString("DeviceID", Constant.UNIQUE_DEVICE_ID)
            // IsSideLoaded is recorded as the inverse of IS_STORE_VERSION.
            Crashlytics.setBool("IsSideLoaded", !Constant.IS_STORE_VERSION)

            // Firebase Analytics
            firebaseAnalytics.setUserId(it.id.toString())
            firebaseAnalytics.setUserProperty("UserName", it.name)
            firebaseAnalytics.setUserProperty("UserEmail", it.email)
            firebaseAnalytics.setUserProperty("DeviceID", Constant.UNIQUE_DEVICE_ID)
        }
    }
}
