/*
 * Robolectric tests of the update prompt the app shows when the backend reports a newer version.
 * In the side-loaded path, the prompt leads to a DownloadManager request. While installs are not
 * allowed, it then leads to the unknown-sources settings screen, and it ends with the downloaded
 * file deleted and the prompt back. In the store path, the prompt sends a view intent naming the
 * package. The private helpers play the backend, the DownloadManager and the settings screen, and
 * each ends by waiting on the app.
 */
package com.norrenex.atoptv

import android.app.Activity
import android.app.DownloadManager
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.provider.Settings
import com.norrenex.atoptv.app.MyApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL

class UpdateTest : AppTest() {

    private fun launchBehindTheLatestVersion() {
        // The backend's default latest version is "1.0", so raising it is what puts the app
        // behind.
        backend.state().latestAppVersion = "2.0"
        app.launchApp()
        app.until { shows(R.string.msg_update_app) }
    }

    /** The device's part: DownloadManager fetches the file into the request's destination and says so. */
    private fun completeDownload(): File {
        val main = app.current
        val downloads = shadowOf(main.getSystemService(DownloadManager::class.java))
        // The newest request is taken, so on the second download in the first test this picks the
        // new request rather than the first.
        val request = shadowOf(downloads.getRequest(downloads.requestCount - 1L))
        assertEquals(backend.baseUrl() + "update.apk", request.uri.toString())
        val file = File(request.destination.path!!)
        // Robolectric's DownloadManager only records requests, so the bytes are fetched from the
        // backend and written to the destination here before the completion broadcast.
        URL(request.uri.toString()).openStream().use { file.writeBytes(it.readBytes()) }
        main.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        app.settle()
        return file
    }

    private fun returnFromSettings() {
        val main = shadowOf(app.current)
        // The settings screen is answered with RESULT_CANCELED even after the permission is
        // granted, so the app has to check the permission again rather than trust the result code.
        main.receiveResult(main.nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        app.settle()
    }

    @Test
    fun sideLoadedBuildDownloadsTheUpdateAndRejectsAFileNotSignedLikeTheApp() {
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setCanRequestPackageInstalls(false)
        launchBehindTheLatestVersion()
        app.clickDialogButton(BUTTON_POSITIVE)
        assertTrue(shows(R.string.msg_download_apk))
        val file = completeDownload()
        assertEquals(File(app.current.getExternalFilesDir(null), "temp.apk"), file)
        // Installs are not allowed yet, so after the download the app sends the user to the
        // unknown-sources settings instead of going on to install.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, app.outsideIntents.single().action)
        returnFromSettings()
        assertTrue(shows(R.string.msg_permission_required))
        app.clickDialogButton(BUTTON_POSITIVE)
        assertEquals(2, app.outsideIntents.size)
        // With the permission now granted, returning from settings goes on to the install step,
        // which deletes the file and offers the update again.
        shadowOf(app.current.packageManager).setCanRequestPackageInstalls(true)
        returnFromSettings()
        assertFalse(file.exists())
        assertTrue(shows(R.string.msg_update_app))
        app.clickDialogButton(BUTTON_POSITIVE)
        completeDownload()
        assertFalse(file.exists())
        assertTrue(shows(R.string.msg_update_app))
        // Still 2: with the permission already granted, the second download opens no settings
        // screen.
        assertEquals(2, app.outsideIntents.size)
        expectExit { app.clickDialogButton(BUTTON_NEGATIVE) }
    }

    @Test
    fun storeBuildOpensTheStorePage() {
        val application = RuntimeEnvironment.getApplication() as MyApplication
        application.packageManager.setInstallerPackageName(application.packageName, "com.android.vending")
        // onCreate runs again once the installer is set, so whatever the application reads when it
        // is created sees the store as the installer.
        application.onCreate()
        launchBehindTheLatestVersion()
        app.clickDialogButton(BUTTON_POSITIVE)
        val page = app.outsideIntents.single()
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals(application.packageName, page.data!!.getQueryParameter("id"))
        assertTrue(shows(R.string.msg_update_app))
    }
}
