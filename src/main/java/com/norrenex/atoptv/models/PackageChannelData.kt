/*
 * Jackson builds the outer object through the annotated constructor, taking the JSON keys
 * "success" and "package" into its two properties; the package details and their channel list go
 * into the nested classes.
 */
package com.norrenex.atoptv.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

class PackageChannelData @JsonCreator
        internal constructor(@param:JsonProperty("success") var success: Boolean, @param:JsonProperty("package") var packageDetail: PackageDetail) {

    class PackageDetail {
        lateinit var id: String
        lateinit var name: String
        lateinit var description: String
        lateinit var type: String
        var channelsCount: Int = 0
        lateinit var price: String
        lateinit var subscriptionStatus: String
        lateinit var logo: String
        /**
         * Stays unset until assigned, so reading channels before then throws rather than giving an
         * empty list.
         */
        lateinit var channels: List<PackageChannel>
    }

    class PackageChannel {
        lateinit var id: String
        lateinit var name: String
        lateinit var description: String
        lateinit var logo: String
        lateinit var rating: String
    }
}
