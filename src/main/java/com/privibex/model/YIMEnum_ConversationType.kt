package com.privibex.model

/**
 * Stored and sent by name.
 */
enum class YIMEnum_ConversationType {
    P2P,
    Team,
}
