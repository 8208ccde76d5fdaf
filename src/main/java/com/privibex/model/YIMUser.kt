package com.privibex.model

/**
 * A user's profile as the server sends it.
 */
data class YIMUser(var accid: String = "", var name: String = "")
