/*
 * Exercises sign-up: the account permission requested on the way from login, the province and city
 * lists, each field's validation, and how the backend's answers route the app. Before each test
 * the device gets an Android id and the application's onCreate runs again so the app reads that
 * id. signUpFromLogin answers the permission request by hand through Robolectric shadows, since no
 * system dialog does. fill puts valid values in every field, and submit clicks the button and lets
 * the app settle. The tests cover a new account, a failed sign-up, an existing email and the
 * device limit.
 */
package com.norrenex.atoptv

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.provider.Settings
import android.widget.EditText
import android.widget.Spinner
import com.norrenex.atoptv.ui.epg.EPGActivity
import com.norrenex.atoptv.ui.login.LoginActivity
import com.norrenex.atoptv.ui.main.MainActivity
import com.norrenex.atoptv.ui.signup.SignUpActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class SignUpTest : AppTest() {

    @Before
    fun giveDeviceAnId() {
        // Android gives every device an id; the app reads it when it starts.
        val application = RuntimeEnvironment.getApplication()
        // The id is written before onCreate runs again below; the order matters because the value
        // is read at start-up.
        Settings.Secure.putString(application.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        // Robolectric has already created the application before this method runs, so onCreate is
        // called again to pick up the id.
        application.onCreate()
    }

    private fun openSignUp(): SignUpActivity {
        app.launchApp()
        return signUpFromLogin()
    }

    private fun signUpFromLogin(): SignUpActivity {
        app.until { app.current is LoginActivity }
        val login = app.current
        login.findViewById<android.view.View>(R.id.btnSignUp)!!.performClick()
        // single() also asserts that exactly one permission was requested, namely GET_ACCOUNTS.
        val request = shadowOf(login).lastRequestedPermission
        assertEquals(Manifest.permission.GET_ACCOUNTS, request.requestedPermissions.single())
        // The permission is granted in the shadow first, and then the result is delivered to login
        // by hand, as a real system dialog would deliver it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS)
        login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        app.until { app.current is SignUpActivity }
        app.settle()
        return app.current as SignUpActivity
    }

    private fun SignUpActivity.field(id: Int) = findViewById<EditText>(id)!!
    private fun SignUpActivity.spinner(id: Int) = findViewById<Spinner>(id)!!
    /**
     * Reads every adapter entry, not only the visible ones.
     */
    private fun Spinner.items() = (0 until adapter.count).map { adapter.getItem(it).toString() }

    /**
     * Defaults are valid for every check, and the password is copied into the confirm field so the
     * two match. Gender index 2 is a real choice, because index 0 triggers the select-gender
     * toast.
     */
    private fun SignUpActivity.fill(email: String = "new@example.com", password: String = "secret9") {
        field(R.id.etFirstName).setText("Sam")
        field(R.id.etLastName).setText("Lee")
        field(R.id.etEmail).setText(email)
        field(R.id.etSignUpPassword).setText(password)
        field(R.id.etConfirmPassword).setText(password)
        field(R.id.etPhone).setText("4165550123")
        spinner(R.id.spGender).setSelection(2)
        field(R.id.etAddressLine1).setText("1 King St")
        field(R.id.etPostalCode).setText("H2X 1Y4")
    }

    private fun SignUpActivity.submit() {
        findViewById<android.view.View>(R.id.btSignUp)!!.performClick()
        app.settle()
    }

    /**
     * The city list follows the selected province: it starts with Ontario's three cities and,
     * after Quebec is picked and the app settles, switches to Quebec's.
     */
    @Test
    fun newViewerSignsUpAndIsSignedInWithoutPackages() {
        val screen = openSignUp()
        val province = screen.spinner(R.id.spProvince)
        assertEquals(listOf("Ontario", "Quebec", "British Columbia", "Alberta", "Nova Scotia"), province.items())
        app.settle()
        assertEquals(listOf("Toronto", "Ottawa", "Hamilton"), screen.spinner(R.id.spCity).items())
        province.setSelection(1)
        app.settle()
        assertEquals(listOf("Montreal", "Quebec City", "Laval"), screen.spinner(R.id.spCity).items())
        screen.spinner(R.id.spCity).setSelection(2)
        screen.fill()
        screen.submit()

        app.until { app.current is MainActivity }
        app.settle()
        // The account is stored with first and last names joined by a space, the chosen province,
        // city and gender, and this device linked to it.
        val account = backend.state().account("new@example.com")!!
        assertEquals("Sam Lee", account.name)
        assertEquals("Quebec", account.details["province"])
        assertEquals("Laval", account.details["city"])
        assertEquals("F", account.details["gender"])
        assertEquals(account, backend.state().linkedAccount(com.norrenex.atoptv.app.Constant.UNIQUE_DEVICE_ID))
        // A new account has no packages, so it ends on the expiry notice.
        assertTrue(app.texts().toString(), app.texts().contains(screen.getString(R.string.msg_package_expire)))
    }

    @Test
    fun signUpAfterTheDeviceWasRemovedFetchesTheRegions() {
        signedInAccount("basic")
        app.launchApp()
        app.until { app.current is EPGActivity }
        // Unlinking the device while the guide is open sends the app to login at the next minute's
        // check, and sign-up from there must still get the province list.
        backend.state().unlink(com.norrenex.atoptv.app.Constant.UNIQUE_DEVICE_ID)
        passMinutes(1)
        val screen = signUpFromLogin()
        assertEquals(listOf("Ontario", "Quebec", "British Columbia", "Alberta", "Nova Scotia"), screen.spinner(R.id.spProvince).items())
    }

    @Test
    fun eachFieldCheckShowsItsErrorAndAFailedSignUpItsAlert() {
        val screen = openSignUp()
        // Refills valid values, applies one change, clears the field's old error so a stale one
        // cannot pass, submits, and returns whatever error the field then holds.
        fun errorAfter(id: Int, change: () -> Unit): CharSequence? {
            screen.fill()
            change()
            screen.field(id).error = null
            screen.submit()
            return screen.field(id).error
        }
        assertEquals(screen.getString(R.string.error_first_name), errorAfter(R.id.etFirstName) { screen.field(R.id.etFirstName).setText(" ") })
        assertEquals(screen.getString(R.string.error_password), errorAfter(R.id.etSignUpPassword) {
            screen.field(R.id.etSignUpPassword).setText("abc12"); screen.field(R.id.etConfirmPassword).setText("abc12")
        })
        assertEquals(screen.getString(R.string.error_confirm_password), errorAfter(R.id.etConfirmPassword) { screen.field(R.id.etConfirmPassword).setText("secret8") })
        assertEquals(screen.getString(R.string.error_phoneno), errorAfter(R.id.etPhone) { screen.field(R.id.etPhone).setText("call me") })
        assertEquals(screen.getString(R.string.error_address_line), errorAfter(R.id.etAddressLine1) { screen.field(R.id.etAddressLine1).setText("") })
        assertEquals(screen.getString(R.string.error_postal_code), errorAfter(R.id.etPostalCode) { screen.field(R.id.etPostalCode).setText("12345") })
        // Gender index 0 fails through a toast, not a field error, so the field id passed here
        // does not matter.
        errorAfter(R.id.etFirstName) { screen.spinner(R.id.spGender).setSelection(0) }
        assertEquals(screen.getString(R.string.select_gender), ShadowToast.getTextOfLatestToast())
        // None of these cases reached /signup or opened a dialog.
        assertTrue(backend.requestLines().none { it.contains("/signup") })
        assertNull(app.dialog())

        // An empty email is not among the field checks above. Submitting it creates no account and
        // ends in the default error dialog, after whose dismissal the sign-up buttons are visible
        // again.
        screen.fill(email = "")
        screen.submit()
        assertTrue(backend.state().accounts.isEmpty())
        assertTrue(app.texts().contains(screen.getString(R.string.error_default)))
        app.clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(android.view.View.VISIBLE, screen.findViewById<android.view.View>(R.id.llSignUpBtnLayout)!!.visibility)
    }

    @Test
    fun existingEmailSignsInWithThoseCredentialsAndDeviceLimitClosesTheScreen() {
        val existing = backend.state().addAccount("pat@example.com", "secret9", "Pat Viewer")
        // A limit of 0 means the existing account can link no device at all.
        existing.deviceLimit = 0
        var screen = openSignUp()
        screen.fill(email = "pat@example.com")
        screen.submit()
        // An existing email first gets the existing-customer notice, and confirming it tries a
        // sign-in with those credentials, which hits the device limit and returns to login.
        assertTrue(app.texts().contains(screen.getString(R.string.msg_existing_customer)))
        app.clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertTrue(app.texts().contains(screen.getString(R.string.msg_device_limit_exceeded)))
        app.clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        app.until { app.current is LoginActivity }

        existing.deviceLimit = 2
        existing.packages.add("basic")
        val login = app.current
        // The permission was granted earlier, so only the result is delivered again here.
        login.findViewById<android.view.View>(R.id.btnSignUp)!!.performClick()
        val request = shadowOf(login).lastRequestedPermission
        login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        app.until { app.current is SignUpActivity }
        app.settle()
        screen = app.current as SignUpActivity
        screen.fill(email = "pat@example.com")
        screen.submit()
        app.clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        app.until { app.current is EPGActivity }
        assertEquals(existing, backend.state().linkedAccount(com.norrenex.atoptv.app.Constant.UNIQUE_DEVICE_ID))
        // Two sign-ins were sent with the URL-encoded email (%40 for @), one for each sign-up
        // attempt.
        assertEquals(2, backend.requestLines().count { it.contains("/signin") && it.contains("Email=pat%40example.com") })
    }
}
