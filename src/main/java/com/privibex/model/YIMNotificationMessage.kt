package com.privibex.model

/**
 * A system notification the server sends to one user.
 */
data class YIMNotificationMessage(var id: String = "", var content: String = "", var time: Long = 0)
