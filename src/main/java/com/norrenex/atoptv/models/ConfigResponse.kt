package com.norrenex.atoptv.models

/**
 * Null config means the service refused the request (for example a failed sign-in).
 */
class ConfigResponse {
    var config: Config? = null
}
