/*
 * Holds a sign-up result; reading status before assignment throws.
 */
package com.norrenex.atoptv.models

class SignUpResponse {
    var success: Boolean = false
    lateinit var status: String
}
