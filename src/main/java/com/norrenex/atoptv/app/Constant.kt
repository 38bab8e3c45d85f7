package com.norrenex.atoptv.app

import com.norrenex.atoptv.models.Config

/**
 * App-wide values: what MyApplication reads about the device and the build at start, and what the
 * screens learn from the service (the config, the privacy text, the recorded minutes).
 */
object Constant {
    /**
     * Set from the first config the service returns; every request reads its endpoint from it.
     */
    lateinit var config: Config

    /**
     * True while the guide shows the free channel list, false once a customer's channels load.
     */
    var isFreeUser = false

    /**
     * Starts as the bundled "not available" text; replaced once the policy is fetched.
     */
    lateinit var privacyPolicy: String

    var recordedPVRDuration = 0

    lateinit var VERSION_NAME: String

    /**
     * True when the store installed the app; side-loaded builds update themselves.
     */
    var IS_STORE_VERSION = false

    lateinit var UNIQUE_DEVICE_ID: String
    lateinit var OS_VERSION: String
    lateinit var DEVICE_RESOLUTION: String
    lateinit var DEVICE_TIMEZONE: String
    var DEVICE_WIDTH = 0
    var DEVICE_HEIGHT = 0

    /**
     * Sent as the "token" header of every stream request.
     */
    const val AES_TOKEN = "stream-token"
}
