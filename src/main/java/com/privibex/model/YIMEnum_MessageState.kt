package com.privibex.model

/**
 * rawValue is the text that storage holds and that queries on the message state compare with.
 * Success_UnRead is delivered but not yet read by the other side, Success_Read read by it.
 */
enum class YIMEnum_MessageState(val rawValue: String) {
    Sending("sending"),
    Success_UnRead("success_unread"),
    Success_Read("success_read"),
    Fail("fail");

    companion object {
        fun of(rawValue: String?) = values().firstOrNull { it.rawValue == rawValue }
    }
}
