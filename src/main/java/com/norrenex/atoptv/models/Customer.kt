/*
 * Jackson fills a customer record through the annotated constructor, and the two recording
 * durations are plain Ints like those in the recording replies.
 */
package com.norrenex.atoptv.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

class Customer
    /**
     * The JSON key subscriptionExpiresOn is stored as expiryDate and kept as a raw String.
     */
    @JsonCreator constructor(
        @JsonProperty("id")var id: Int,
        @JsonProperty("name")var name: String,
        @JsonProperty("email")var email: String,
        @JsonProperty("subscriptionExpiresOn")var expiryDate: String?,
        @JsonProperty("packages")var packages: Array<String>?,
        @JsonProperty("recordedDuration")var recordedDuration: Int,
        @JsonProperty("allowedRecordingDuration")var allowedRecordingDuration: Int,
        @JsonProperty("customercareno")var customercareno: String)
{
}
