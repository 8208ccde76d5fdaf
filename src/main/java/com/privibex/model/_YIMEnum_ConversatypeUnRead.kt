package com.privibex.model

/**
 * Whether updating a conversation's last message adds one to its unread count.
 */
enum class _YIMEnum_ConversatypeUnRead {
    Plus,
    Nothing,
}
