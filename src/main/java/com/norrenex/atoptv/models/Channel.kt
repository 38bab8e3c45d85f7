/*
 * Jackson maps a channel object here, and airings is never left empty: a null or empty list
 * becomes a one-item placeholder list, and any other list is copied into a mutable one.
 */
package com.norrenex.atoptv.models

import com.fasterxml.jackson.annotation.JsonProperty

class Channel
    (
    @param:JsonProperty("id") var id: Int, @param:JsonProperty("name") var name: String,
    @param:JsonProperty("no") var no: Int, @param:JsonProperty("image") var image: String?,
    @param:JsonProperty("rating") var rating: String,
    @JsonProperty("airings") airings: List<Airing>?
) {

    // A channel without airings gets a single placeholder entry
    var airings: MutableList<Airing> =
            if (airings == null || airings.isEmpty())
            {
                // This placeholder uses the two-argument constructor, so its startTime and endTime
                // are null.
                mutableListOf<Airing>(Airing(title = "No Data", time = "04:30 AM"))
            }
            else airings.toMutableList()
}
