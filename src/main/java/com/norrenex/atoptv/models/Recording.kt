/*
 * Five lateinit strings; reading any before assignment throws an exception.
 */
package com.norrenex.atoptv.models

class Recording {
    lateinit var schedule: String
    lateinit var list: String
    lateinit var start: String
    lateinit var stop: String
    lateinit var delete: String
}
