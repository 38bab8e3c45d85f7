/*
 * Root Dagger graph at singleton scope, built from AppModule and NetworkModule. It injects the
 * listed activities and views directly. Through plusUserComponent it creates the UserComponent
 * child, which inherits these bindings and adds user-scoped ones.
 */
package com.norrenex.atoptv.di

import com.norrenex.atoptv.ui.base.BaseActivity
import com.norrenex.atoptv.ui.epg.epgchanneldesc.EPGAiringDescriptionView
import com.norrenex.atoptv.ui.epg.epgplayer.EPGPlayerView
import com.norrenex.atoptv.ui.epg.epgvideodesc.EPGVideoDescriptionView
import com.norrenex.atoptv.ui.login.LoginActivity
import com.norrenex.atoptv.ui.main.MainActivity
import com.norrenex.atoptv.ui.packages.PackageActivity
import com.norrenex.atoptv.ui.settings.SettingsActivity
import com.norrenex.atoptv.ui.settingsoption.SettingsOptionActivity
import com.norrenex.atoptv.ui.signup.SignUpActivity
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [AppModule::class, NetworkModule::class])
interface AppComponent {
    /**
     * Each call builds a new subcomponent, so user-scoped objects live only as long as the caller
     * keeps that instance.
     */
    fun plusUserComponent(userModule: UserModule): UserComponent

    fun inject(loginActivity: LoginActivity)

    fun inject(baseActivity: BaseActivity)

    fun inject(epgPlayerView: EPGPlayerView)

    fun inject(epgVideoDescriptionView: EPGVideoDescriptionView)

    fun inject(epgAiringDescriptionView: EPGAiringDescriptionView)

    fun inject(settingsActivity: SettingsActivity)

    fun inject(settingsOptionActivity: SettingsOptionActivity)

    fun inject(mainActivity: MainActivity)

    fun inject(signUpActivity: SignUpActivity)

    fun inject(packageActivity: PackageActivity)
}
