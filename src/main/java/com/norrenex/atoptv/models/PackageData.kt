/*
 * Carries a list of packages with a success flag and error text; success starts false and error
 * null until they are set.
 */
package com.norrenex.atoptv.models

class PackageData {
    var success: Boolean = false
    var error: String? = null
    lateinit var packages: List<Package>

    class Package {
        lateinit var id: String
        lateinit var name: String
        lateinit var description: String
        lateinit var type: String
        var channelsCount: Int = 0
        lateinit var price: String
        lateinit var subscriptionStatus: String
        lateinit var logo: String
    }
}
