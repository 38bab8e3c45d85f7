/*
 * A closed set of login states: four singleton objects, plus one variant that carries an error
 * message.
 */
package com.norrenex.atoptv.ui.login

sealed class LoginUiModel {
    object Loading : LoginUiModel()

    object Success : LoginUiModel()

    object InvalidIspOrPackageExpired : LoginUiModel()

    object ChannelFetchError : LoginUiModel()

    data class ShowErrorAlert(val message: String) : LoginUiModel()
}
