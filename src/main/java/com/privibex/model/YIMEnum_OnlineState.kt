package com.privibex.model

/**
 * The state of the SDK's own link to the server, reported while the heartbeat reconnects.
 */
enum class YIMEnum_OnlineState {
    Reconnecting,
    Reconnected,
}
