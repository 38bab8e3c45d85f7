/*
 * Holds the values entered on a sign-up form and turns them into a flat map of request parameters.
 * The map also gets fixed country and device-type entries.
 */
package com.norrenex.atoptv.ui.signup

class SignUpEvent(val firstName: String,
                  val lastName: String,
                  val emailID: String,
                  val password: String,
                  val confirmPassword: String,
                  val phoneNo: String,
                  val gender: String,
                  val addressLine1: String,
                  val addressLine2: String,
                  val city: String,
                  val province: String,
                  val postalCode: String) {

    /**
     * Builds a new map on each call, with one entry per field under its request key. The phone
     * number goes under "phone", and confirmPassword is not put in the map.
     */
    fun prepareParams(): Map<String,String> {

        val params = mutableMapOf<String,String>()
        // The country is always "CA", whatever province the form holds.
        params["country"] = "CA"
        params["firstName"] = firstName
        params["lastName"] = lastName
        params["emailID"] = emailID
        params["password"] = password
        params["phone"] = phoneNo
        params["gender"] = gender
        params["addressLine1"] = addressLine1
        params["addressLine2"] = addressLine2
        params["city"] = city
        params["postalCode"] = postalCode
        params["province"] = province
        params["deviceType"] = "Android"

        return params
    }
}
