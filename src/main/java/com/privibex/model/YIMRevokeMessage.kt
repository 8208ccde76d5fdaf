package com.privibex.model

/**
 * A message the sender took back, and the conversation it belongs to.
 */
data class YIMRevokeMessage(
    var messageID: String = "",
    var conversationID: String = "",
    var conversationType: YIMEnum_ConversationType = YIMEnum_ConversationType.P2P,
)
