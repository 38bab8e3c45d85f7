/*
 * Immutable value holding the email and password supplied for a login attempt.
 */
package com.norrenex.atoptv.ui.login

data class LoginEvent(val email: String, val password: String)
