/*
 * Callbacks a package row reports to its host: focus by package id, key presses with position,
 * clicks.
 */
package com.norrenex.atoptv.ui.packages

import android.view.KeyEvent
import android.view.View

interface OnPackageActionListener{
    fun onFocusChangeBetweenPackages(id: String, hasFocus:Boolean)
    fun onKeyAction(v: View, keyCode: Int, event: KeyEvent, position :Int)
    fun onClickOfPackage()
}
