package com.privibex.model

/**
 * A message the server sends to every user.
 */
data class YIMBroadcastMessage(var id: String = "", var content: String = "", var time: Long = 0)
