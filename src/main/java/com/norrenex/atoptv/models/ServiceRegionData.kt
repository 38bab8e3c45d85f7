/*
 * Decodes a service-region response, then derives a flat province list from the nested regions of
 * the single country it carries.
 */
package com.norrenex.atoptv.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

class ServiceRegionData @JsonCreator constructor(
    @param:JsonProperty("success") val success: Boolean,
    @param:JsonProperty("countries") var countries: Country
) {

    class Country @JsonCreator constructor(
        @param:JsonProperty("code") val code: String,
        @param:JsonProperty("name") val name: String,
        @param:JsonProperty("serviceRegions") val serviceRegion: List<ServiceRegion>
    ) {
        /**
         * Declared before the init block, so the list already exists when init adds to it.
         */
        var provinces: MutableList<String> = mutableListOf()

        init {
            for (region in serviceRegion) {
                // Keeps order and duplicates, e.g. regions with provinces A, B, A give [A, B, A];
                // no regions gives an empty list.
                provinces.add(region.province)
            }
        }
    }

    class ServiceRegion @JsonCreator constructor(
        @param:JsonProperty("province") var province: String,
        @param:JsonProperty("cities") var cities: List<String>
    ) {

    }
}
