/*
 * Builds the PVR repository from parent-graph bindings (API, preferences, mapper) and a view model
 * wrapping it. Both are UserScope, so each UserComponent holds one of each.
 */
package com.norrenex.atoptv.di

import com.fasterxml.jackson.databind.ObjectMapper
import com.norrenex.atoptv.data.PVRRepository
import com.norrenex.atoptv.data.SharedPrefHelper
import com.norrenex.atoptv.service.AtopApi
import com.norrenex.atoptv.ui.pvr.pvrgrid.PVRGridViewModel
import dagger.Module
import dagger.Provides

@Module
class UserModule {

    @UserScope
    @Provides
    fun providePVRRepository(atopApi: AtopApi, sharedPrefHelper: SharedPrefHelper, objectMapper: ObjectMapper) : PVRRepository{
        return PVRRepository(atopApi, sharedPrefHelper, objectMapper)
    }

    @UserScope
    @Provides
    fun providePVRGridViewModel(pvrRepository: PVRRepository) : PVRGridViewModel{
        return PVRGridViewModel(pvrRepository)
    }
}
