/*
 * Jackson builds this from a JSON reply through the annotated constructor, and every parameter
 * becomes a mutable property. The four flags are plain Booleans, while token, pin, customer, error
 * and message may be null.
 */
package com.norrenex.atoptv.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

class Config
    /**
     * The JSON key "services" binds to the property named service, which is non-null, unlike
     * customer.
     */
    @JsonCreator constructor(
        @JsonProperty("success") var success: Boolean,
        @JsonProperty("invalidISP") var invalidISP: Boolean,
        @JsonProperty("isCustomer") var isCustomer: Boolean,
        @JsonProperty("isDeviceLimitExceeded") var isDeviceLimitExceeded: Boolean,
        @JsonProperty("token") var token: String?,
        @JsonProperty("latestAppVersion") var latestAppVersion: String?,
        @JsonProperty("ratings") var ratings: Array<String>?,
        @JsonProperty("pin") var pin: String?,
        @JsonProperty("customer") var customer: Customer?,
        @JsonProperty("services") var service: Service,
        @JsonProperty("error") var error : String?,
        @JsonProperty("message") var message : String?
) {
}
