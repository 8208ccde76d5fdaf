package com.privibex.model

/**
 * The file a message carries, stored with the message as JSON.
 */
data class YIMAttachment(var url: String = "", var name: String = "", var size: Long = 0)
