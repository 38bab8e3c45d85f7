/*
 * Wraps the channel list, which is lateinit and must be assigned before it is read.
 */
package com.norrenex.atoptv.models

class GetChannelResponse
{
    lateinit var channels: List<Channel>
}
