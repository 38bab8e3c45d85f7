/*
 * Both channel and its url are lateinit and throw if read unset, while success defaults to false.
 */
package com.norrenex.atoptv.models

class ChannelStreamUrlResponse
{
    lateinit var channel : ChannelStreamUrlData

    class ChannelStreamUrlData
    {
        var success : Boolean = false
        lateinit var url :String

    }
}
