/*
 * Binds a JSON object's keys to fields through the annotated constructor, which Jackson calls with
 * each value. Keys absent from the input arrive as null, so every field is nullable.
 */
package com.norrenex.atoptv.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Several JSON keys differ from the field names, for example channels fills channelURL, recordings
 * fills recording and weather fills weatherAlert.
 */
class Service @JsonCreator constructor(
    @param:JsonProperty("signin") var signin: String?,
    @param:JsonProperty("packages") var packages: String?,
    @param:JsonProperty("channels") var channelURL: ChannelURL?,
    @param:JsonProperty("guide") var guide: Guide?,
    @param:JsonProperty("devicelinkstatus") var deviceLinkStatus: String?,
    @param:JsonProperty("recordings") var recording: Recording?,
    @param:JsonProperty("signout") var signout: String?,
    @param:JsonProperty("freebies") var freebies: String?,
    @param:JsonProperty("signup") var signup: String?,
    @param:JsonProperty("privacy") var privacy: String?,
    @param:JsonProperty("purchase") var purchase: Purchase?,
    @param:JsonProperty("serviceRegions") var serviceRegions: String?,
    @param:JsonProperty("weather") var weatherAlert: WeatherAlert?,
    @param:JsonProperty("updates") var update: Update?
)
