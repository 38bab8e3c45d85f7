/*
 * Creates the app-wide Dagger component when the process starts, fills Constant with facts about
 * the device and the build, and hands out a per-user child component. onCreate must run before
 * anything reads appComponent or Constant's lateinit fields, because reading them earlier throws.
 * userComponent builds its child from appComponent, so it also depends on onCreate having run.
 * clearUserComponent only drops the cached reference, and the next read of userComponent builds a
 * fresh child with a new UserModule.
 */
package com.norrenex.atoptv.app

import android.annotation.SuppressLint
import android.app.Application
import android.os.Build
import android.provider.Settings
import com.norrenex.atoptv.R
import com.norrenex.atoptv.di.AppComponent
import com.norrenex.atoptv.di.AppModule
import com.norrenex.atoptv.di.DaggerAppComponent
import com.norrenex.atoptv.di.UserComponent
import com.norrenex.atoptv.di.UserModule
import java.util.TimeZone

class MyApplication : Application() {

    lateinit var appComponent: AppComponent

    private var currentUserComponent: UserComponent? = null

    /**
     * Made on first use and kept until clearUserComponent, so the guide and the screens it opens
     * share one PVR repository.
     */
    val userComponent: UserComponent
        get() = currentUserComponent ?: appComponent.plusUserComponent(UserModule()).also {
            currentUserComponent = it
        }

    fun clearUserComponent() {
        currentUserComponent = null
    }

    @SuppressLint("HardwareIds")
    @Suppress("DEPRECATION")
    override fun onCreate() {
        super.onCreate()
        appComponent = DaggerAppComponent.builder().appModule(AppModule(this)).build()

        Constant.privacyPolicy = getString(R.string.msg_privacy_policy)
        Constant.VERSION_NAME = packageManager.getPackageInfo(packageName, 0).versionName
        // getInstallerPackageName returns null when no installer is recorded, which compares
        // unequal and leaves the flag false.
        Constant.IS_STORE_VERSION = packageManager.getInstallerPackageName(packageName) == "com.android.vending"
        // The elvis fallback keeps a non-null value in the field when Settings returns null.
        Constant.UNIQUE_DEVICE_ID = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        Constant.OS_VERSION = Build.VERSION.RELEASE
        Constant.DEVICE_TIMEZONE = TimeZone.getDefault().id
        Constant.DEVICE_WIDTH = resources.displayMetrics.widthPixels
        Constant.DEVICE_HEIGHT = resources.displayMetrics.heightPixels
        // This line is built from the two fields set just above, so it must stay after them; a
        // 1920 by 1080 display gives "1920x1080".
        Constant.DEVICE_RESOLUTION = "${Constant.DEVICE_WIDTH}x${Constant.DEVICE_HEIGHT}"
    }
}
