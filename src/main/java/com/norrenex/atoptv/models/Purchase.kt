/*
 * Four lateinit strings, each of which must be assigned before reading.
 */
package com.norrenex.atoptv.models

class Purchase {
    lateinit var list: String
    lateinit var buy: String
    lateinit var details: String
    lateinit var cancel: String
}
