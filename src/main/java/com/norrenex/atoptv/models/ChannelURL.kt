/*
 * Four lateinit strings, and any of them throws if read before assignment.
 */
package com.norrenex.atoptv.models

class ChannelURL {
    lateinit var list: String
    lateinit var stream: String
    lateinit var icon: String
    lateinit var logo : String
}
