package com.privibex.model

/**
 * A recent conversation. conversationID is the other user for P2P and the team for Team;
 * lastMessageType is the rawValue of a YIMEnum_MessageType, empty when there is none.
 */
data class YIMConversation(
    var conversationID: String = "",
    var conversationType: YIMEnum_ConversationType = YIMEnum_ConversationType.P2P,
    var unReadCount: Int = 0,
    var lastMessageTime: Long = 0,
    var lastMessageText: String = "",
    var lastMessageType: String = "",
)
