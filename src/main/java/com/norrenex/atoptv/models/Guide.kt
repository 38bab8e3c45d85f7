/*
 * Two lateinit strings, and either one throws if read before it is set.
 */
package com.norrenex.atoptv.models

class Guide {
    lateinit var data: String
    lateinit var programlogo: String
}
