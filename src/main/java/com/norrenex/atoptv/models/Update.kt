/*
 * Maps a JSON object's android key onto updateUrl, which may be null.
 */
package com.norrenex.atoptv.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

class Update @JsonCreator constructor(
    @param:JsonProperty("android") var updateUrl: String?
)
