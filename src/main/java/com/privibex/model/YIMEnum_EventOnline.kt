package com.privibex.model

/**
 * What the online-status event handler hears of a registered user.
 */
enum class YIMEnum_EventOnline {
    Online,
    Offline,
}
