/*
 * Drives the app's start screen. On creation it subscribes to the view model's config stream, and
 * a watch-free click subscribes to its free-channel stream. Every MainUiModel event from either
 * stream goes through one handler, which updates the progress bar, error text and buttons or
 * navigates to the EPG, login or package screens. Navigation requested while the activity is
 * paused is deferred by flags and replayed in onResume. A force-update event either opens the
 * store page or downloads an APK, waits for the completion broadcast, gets install permission
 * where needed, and installs only when the APK's package name and signatures match this app.
 */
package com.norrenex.atoptv.ui.main

import android.app.Activity
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.crashlytics.android.Crashlytics
import com.google.firebase.analytics.FirebaseAnalytics
import com.norrenex.atoptv.R
import com.norrenex.atoptv.app.Constant
import com.norrenex.atoptv.app.MyApplication
import com.norrenex.atoptv.ui.epg.EPGActivity
import com.norrenex.atoptv.ui.login.LoginActivity
import com.norrenex.atoptv.ui.packages.PackageActivity
import com.norrenex.atoptv.util.ActivityUtil

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_main.*

import java.io.File

import javax.inject.Inject

/**
 * Both watch-free buttons take the same path in onClick; only the buy button is treated
 * differently.
 */
class MainActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Injected in onCreate before bind(null) runs, so it is ready before the first subscription.
     */
    @Inject
    lateinit var mainViewModel: MainViewModel
    /**
     * Holds the config and free-channel subscriptions; they live until onDestroy clears them.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Once true, onResume restarts the check and the InvalidIsp and PackageExpired handlers do not
     * start a second one; a watch-free click resets it to false.
     */
    private var isDeviceStatusCheckStarted = false
    /**
     * Kept outside compositeDisposable so it can be disposed on pause or click and replaced
     * without touching the other subscriptions.
     */
    private var deviceStatusChecker: Disposable? = null
    /**
     * Assigned in initiateManualForceUpdate, which must run before installPackage or
     * isSignedLikeThisApp read it.
     */
    private lateinit var file: File
    /**
     * Set when navigation is requested while paused, so onResume can replay it.
     */
    private var canStartEpg = false
    private var canStartLogin = false
    /**
     * False only between onPause and onResume; it starts true, so events emitted before the first
     * resume navigate at once.
     */
    private var canStartActivity = true
    /**
     * Guards the unregister in onDestroy, because unregistering a receiver that is not registered
     * throws IllegalArgumentException.
     */
    private var isDownloadReceiverRegistered = false
    /**
     * Built in showForceUpdateDialog; installPackage shows it again when the downloaded APK is
     * rejected.
     */
    private lateinit var forceUpdateDialog: AlertDialog

    companion object {
        /**
         * Matched in onActivityResult when returning from the unknown-sources settings screen.
         */
        private const val REQUEST_CODE_INSTALL = 1001

        /**
         * Used as the analytics screen name and as the extra key whose presence bind checks.
         */
        private val ACTIVITY_TAG = MainActivity::class.java.simpleName
        /**
         * The target is brought to the top with the activities above it cleared, and the caller is
         * cast to Activity and finished, so callers must be activities. The identifier extra makes
         * bind pass canRefreshConfig = false.
         */
        fun launch(context: Context, identifier: String) {
            val intent = Intent(context, MainActivity::class.java).apply {
                putExtra(ACTIVITY_TAG, identifier)
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            context.startActivity(intent)
            (context as Activity).finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        (application as MyApplication).appComponent.inject(this)

        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, ACTIVITY_TAG, null)
        tvAppVersion.text = String.format(getString(R.string.msg_version), Constant.VERSION_NAME)

        btnWatchFreeVersion.setOnClickListener(this)
        btnAlternateWatchFreeVersion.setOnClickListener(this)
        btnBuyPackages.setOnClickListener(this)

        // Focused buttons scale up with white text, unfocused ones scale down with black text; the
        // first watch-free button gets no such listener.
        btnBuyPackages.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus)
                with(ActivityUtil) { btnBuyPackages.loadAnimationWithTextColor(R.anim.scaleup, Color.WHITE) }
            else
                with(ActivityUtil) { btnBuyPackages.loadAnimationWithTextColor(
                    R.anim.scaledown, Color.BLACK
                ) }
        }

        btnAlternateWatchFreeVersion.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus)
                with(ActivityUtil) { btnAlternateWatchFreeVersion.loadAnimationWithTextColor(
                    R.anim.scaleup, Color.WHITE
                ) }
            else
                with(ActivityUtil) { btnAlternateWatchFreeVersion.loadAnimationWithTextColor(
                    R.anim.scaledown, Color.BLACK
                ) }
        }

        // Starts the config subscription with no prior error state.
        bind(null)
    }

    /**
     * At most one branch runs, in priority order: EPG, then login, then restarting the device
     * check disposed in onPause.
     */
    override fun onResume() {
        super.onResume()
        canStartActivity = true

        when {
            canStartEpg -> navigateToEPGScreen()
            canStartLogin -> navigateToLoginScreen()
            isDeviceStatusCheckStarted -> checkDeviceStatus()
        }
    }

    override fun onPause() {
        super.onPause()
        canStartActivity = false
        // The flag stays true, so onResume knows to start a fresh check.
        if (isDeviceStatusCheckStarted)
            deviceStatusChecker?.dispose()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the config and free-channel subscriptions; deviceStatusChecker is disposed in
        // onPause, onClick and before a new check starts. A download still running loses its
        // receiver with the activity.
        compositeDisposable.clear()
        if (isDownloadReceiverRegistered) unregisterReceiver(receiver)
    }

    /**
     * Shows the exit alert instead of finishing the activity.
     */
    override fun onBackPressed() {
        with(ActivityUtil) { showExitAlert {} }
    }

    /**
     * Any running device check is dropped first. The flag reset lets a later InvalidIsp or
     * PackageExpired from the free-channel stream start a new check.
     */
    override fun onClick(view: View) {
        if (isDeviceStatusCheckStarted)
            deviceStatusChecker?.dispose()

        if (view.id == R.id.btnBuyPackages)
            PackageActivity.launch(this)
        else {
            isDeviceStatusCheckStarted = false
            compositeDisposable.add(mainViewModel.getFreeChannels().subscribe(
                { handleUiEvents(it) },
                { e ->
                    Crashlytics.logException(e)
                    e.printStackTrace()
                }))
        }
    }

    /**
     * Reached on return from settings; if install permission is still missing, a non-cancelable
     * dialog offers only a retry.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_INSTALL) {
            if (packageManager.canRequestPackageInstalls())
                installPackage()
            else {
                val message = getString(R.string.msg_permission_required)
                val retryText = getString(R.string.msg_retry)
                val alertDialog =
                    androidx.appcompat.app.AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth)
                        .create()
                alertDialog.setTitle("")
                alertDialog.setCancelable(false)
                alertDialog.setMessage(message)
                // The retry re-runs the check, which reopens the settings screen while permission
                // stays denied.
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, retryText) { _, _ ->
                    checkPermissionAndInstall()
                    alertDialog.cancel()
                }
                alertDialog.show()
            }
        }
    }

    /**
     * canRefreshConfig is true only when the intent lacks the extra set by launch(). The retry
     * dialog passes the failed error state back through errorState.
     */
    internal fun bind(errorState: MainUiModel.ErrorState?) {
        val canRefreshConfig = intent.getStringExtra(ACTIVITY_TAG) == null
        compositeDisposable.add(mainViewModel.subscribeToConfigChanges(errorState, canRefreshConfig).subscribe(
            { handleUiEvents(it) },
            { e ->
                Crashlytics.logException(e)
                e.printStackTrace()
            }))
    }

    /**
     * The flag is set before subscribing, and any previous checker is disposed so only one check
     * runs at a time.
     */
    private fun checkDeviceStatus() {
        isDeviceStatusCheckStarted = true
        deviceStatusChecker?.dispose()
        deviceStatusChecker = mainViewModel.checkDeviceStatus().subscribe(
            { handleUiEvents(it) },
            { e ->
                Crashlytics.logException(e)
                e.printStackTrace()
            }
        )
    }

    /**
     * Failure expects its error to be a MainUiModel.ErrorState, which is cast and handed to the
     * retry dialog.
     */
    private fun handleUiEvents(mainUiModel: MainUiModel) {
        when (mainUiModel) {
            MainUiModel.FetchingChannels -> {
                showLoadingProgress(false)
                errorState(false, false)
                showChannelLoad(true)
            }
            MainUiModel.ChannelFetched -> navigateToEPGScreen()

            MainUiModel.InvalidIsp -> {
                showLoadingProgress(false)
                errorState(true, false)
                // The device check starts only once per episode; a watch-free click resets the
                // flag.
                if (!isDeviceStatusCheckStarted)
                    checkDeviceStatus()
            }

            MainUiModel.PackageExpired -> {
                showLoadingProgress(false)
                errorState(false, true)
                if (!isDeviceStatusCheckStarted)
                    checkDeviceStatus()
            }

            MainUiModel.InvalidCustomer -> navigateToLoginScreen()
            is MainUiModel.Failure<*> -> {
                showLoadingProgress(false)
                showChannelLoad(false)
                showRetryDialog(mainUiModel.error as MainUiModel.ErrorState)
            }
            MainUiModel.Loading -> showLoadingProgress(true)
            MainUiModel.ForceUpdate -> {
                showLoadingProgress(false)
                showForceUpdateDialog()
            }
        }
    }

    /**
     * The dialog is not cancelable, so the user must choose between updating and exiting the app.
     */
    private fun showForceUpdateDialog() {
        forceUpdateDialog = AlertDialog.Builder(
            this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth
        ).setTitle(R.string.msg_update_available)
            .setMessage(R.string.msg_update_app)
            .setPositiveButton(R.string.msg_update, null)
            .setNegativeButton(R.string.msg_exit) { _, _ ->
                with(ActivityUtil) { exitApp() }
            }
            .setCancelable(false).create()

        // Positive button handled here so the dialog stays open on click
        forceUpdateDialog.setOnShowListener {
            val button = (it as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
            button.setOnClickListener {
                handleForceUpdate()
            }
        }
        forceUpdateDialog.show()
    }

    /**
     * A store build opens the listing and leaves the dialog up; other builds dismiss it and
     * download the APK themselves.
     */
    internal fun handleForceUpdate() {
        if (Constant.IS_STORE_VERSION)
            startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse(
                        "https://play.google.com/store/apps/details?id=com.norrenex.atoptv&hl=en"
                    )
                )
            )
        else {
            forceUpdateDialog.dismiss()
            initiateManualForceUpdate()
        }
    }

    private fun showLoadingProgress(canShow: Boolean) {
        // The version text is shown and hidden together with the loader.
        pbMainLoader.visibility = if (canShow) View.VISIBLE else View.INVISIBLE
        tvAppVersion.visibility = if (canShow) View.VISIBLE else View.INVISIBLE
    }

    private fun showRetryDialog(error: MainUiModel.ErrorState) {
        var errorString = getString(R.string.error_default)
        // Only a CHANNELS failure gets the channel-specific message; every other state uses the
        // default text.
        if (error == MainUiModel.ErrorState.CHANNELS) {
            errorString = getString(R.string.error_channel_fetch)
        }
        val retryText = getString(R.string.msg_retry)
        val alertDialog =
            androidx.appcompat.app.AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth)
                .create()
        alertDialog.setTitle("")
        alertDialog.setCancelable(false)
        alertDialog.setMessage(errorString)
        // Retrying rebinds the config stream with the failed state, so the view model knows what
        // to redo.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, retryText) { _, _ ->
            bind(error)
            alertDialog.cancel()
        }
        alertDialog.show()
    }

    /**
     * For (true, false) the ISP message and watch-free button appear. For (false, true) the expiry
     * message appears. For (false, false) both are hidden, though the text is still set to the
     * expiry message.
     */
    private fun errorState(isInvalidIsp: Boolean, isPackageExpired: Boolean) {
        tvMainErrorMessage.visibility = if (isInvalidIsp || isPackageExpired)
            View.VISIBLE else View.INVISIBLE
        tvMainErrorMessage.text =
            getString(if (isInvalidIsp) R.string.msg_isp_invalid else R.string.msg_package_expire)

        btnWatchFreeVersion.visibility = when {
            (isInvalidIsp || isPackageExpired) -> View.VISIBLE
            else -> View.INVISIBLE
        }
    }

    /**
     * The watch-free button is visible only after InvalidIsp or PackageExpired, so only then is
     * "device removed" passed to login.
     */
    private fun navigateToLoginScreen() {
        if (canStartActivity)
            LoginActivity.launch(
                this,
                when {
                    btnWatchFreeVersion.visibility == View.VISIBLE -> "device removed"
                    else -> null
                }
            )
        else
            canStartLogin = true
    }

    private fun navigateToEPGScreen() {
        if (canStartActivity)
            EPGActivity.launch(this)
        else
            canStartEpg = true
    }

    private fun showChannelLoad(canShow: Boolean) {
        // GONE also frees the view's layout space, unlike INVISIBLE used elsewhere.
        tvFetchingChannels.visibility = if (canShow) View.VISIBLE else View.GONE
    }

    /**
     * The APK goes to the app's external files directory, and any file left from an earlier
     * attempt is deleted before the download is queued.
     */
    private fun initiateManualForceUpdate() {
        val path = getExternalFilesDir(null)
        file = File(path, "temp.apk")
        val uriToDownloadLocation = Uri.fromFile(file)
        if (file.exists()) file.delete()
        val updateUrl = Constant.config.service.update?.updateUrl
        val downloadRequest = DownloadManager.Request(Uri.parse(updateUrl))
        downloadRequest.setDestinationUri(uriToDownloadLocation)
        val manager = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
        manager.enqueue(downloadRequest)

        tvFetchingChannels.visibility = View.VISIBLE
        tvFetchingChannels.text = getString(R.string.msg_download_apk)
        // The receiver does not compare download ids, so the first completion broadcast it
        // receives leads to installation.
        registerReceiver(receiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        isDownloadReceiverRegistered = true
    }

    /**
     * Below API 26 it installs directly. From API 26 it opens this package's unknown-sources
     * setting when permission is missing, and onActivityResult continues from there. Exceptions
     * are printed and not rethrown.
     */
    internal fun checkPermissionAndInstall() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!packageManager.canRequestPackageInstalls()) {
                    val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(
                        Uri.parse(String.format("package:%s", packageName))
                    )
                    startActivityForResult(intent, REQUEST_CODE_INSTALL)
                } else
                    installPackage()
            } else
                installPackage()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unregisters itself and clears the flag first, so onDestroy does not unregister it a second
     * time.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            unregisterReceiver(this)
            isDownloadReceiverRegistered = false
            tvFetchingChannels.visibility = View.GONE
            checkPermissionAndInstall()
        }
    }

    /**
     * A rejected APK is deleted and the update dialog is shown again so the user can retry.
     */
    private fun installPackage() {
        if (!isSignedLikeThisApp(file)) {
            file.delete()
            forceUpdateDialog.show()
            return
        }
        // The package name serves as the FileProvider authority, so a provider must be declared
        // with that authority.
        val contentUri =
            FileProvider.getUriForFile(this, packageName, file)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(contentUri, "application/vnd.android.package-archive")
            // Grants the installer read access to the content URI; the activity then finishes.
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        }
        startActivity(intent)
        finish()
    }

    /**
     * Returns false if the archive cannot be parsed, names another package, or either signature
     * array is null. The comparison is between sets, so order and duplicates are ignored: archive
     * {A} against installed {A} passes, while {A, B} against {A} fails.
     */
    @Suppress("DEPRECATION")
    private fun isSignedLikeThisApp(apk: File): Boolean {
        val archiveInfo = packageManager.getPackageArchiveInfo(apk.path, PackageManager.GET_SIGNATURES)
            ?: return false
        if (archiveInfo.packageName != packageName) return false
        val installedInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
        val archiveSignatures = archiveInfo.signatures?.toSet() ?: return false
        val installedSignatures = installedInfo.signatures?.toSet() ?: return false
        return archiveSignatures.isNotEmpty() && archiveSignatures == installedSignatures
    }
}
