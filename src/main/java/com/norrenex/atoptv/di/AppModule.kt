/*
 * Binds the application object as the Context used by singleton bindings such as SharedPrefHelper
 * and the HTTP client.
 */
package com.norrenex.atoptv.di

import android.content.Context
import com.norrenex.atoptv.app.MyApplication
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class AppModule(val application: MyApplication) {
    @Provides
    @Singleton
    fun provideContext(): Context = application
}
