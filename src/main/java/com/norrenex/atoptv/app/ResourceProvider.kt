package com.norrenex.atoptv.app

import android.content.Context
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Lets the view models read string resources without holding an Activity.
 */
@Singleton
class ResourceProvider @Inject constructor(private val context: Context) {

    fun getString(resId: Int): String = context.getString(resId)
}
