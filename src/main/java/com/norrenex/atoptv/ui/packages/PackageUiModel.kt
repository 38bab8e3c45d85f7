/*
 * Screen states: loading flags for each list, a typed success payload with its source flag, or
 * error.
 */
package com.norrenex.atoptv.ui.packages

sealed class PackageUiModel {

    data class Loading(val isPackageLoading: Boolean, val isPackageChannelLoading: Boolean) : PackageUiModel()

    data class Success<T> (val isPackageData: Boolean, val data: T) : PackageUiModel()

    object Error : PackageUiModel()
}
