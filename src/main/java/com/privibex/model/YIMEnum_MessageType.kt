package com.privibex.model

/**
 * rawValue is the numeric text that storage holds and that a conversation gives as its
 * lastMessageType.
 */
enum class YIMEnum_MessageType(val rawValue: String) {
    Text("0"),
    Image("1");

    companion object {
        fun of(rawValue: String?) = values().firstOrNull { it.rawValue == rawValue }
    }
}
