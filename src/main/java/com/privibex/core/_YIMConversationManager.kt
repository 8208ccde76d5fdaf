package com.privibex.core

import com.privibex.model.YIMConversation
import com.privibex.model.YIMEnum_ConversationType
import com.privibex.model._YIMEnum_ConversatypeUnRead
import com.privibex.model._YIMSDK
import com.privibex.utils._YIMTable_Conversation
import com.privibex.utils._YIMTable_Conversation_
import com.privibex.utils._YIMTable_Message
import com.privibex.utils._YIMTable_Message_
import io.objectbox.Box

class _YIMConversationManager {

    /**
     * Makes the newest stored message of the conversation its last message, and adds one to its
     * unread count for Plus. A P2P conversation holds the messages between the current user and
     * conversationID either way, a Team one those sent to conversationID. False when there is no
     * store or no message, or storing fails.
     */
    fun _updateLastMessage(
        type: YIMEnum_ConversationType,
        conversationID: String,
        unread: _YIMEnum_ConversatypeUnRead = _YIMEnum_ConversatypeUnRead.Nothing
    ): Boolean {
        val user = _YIMSDK.currentUser ?: return false
        val messages = _YIMCore.server.box(_YIMTable_Message::class.java) ?: return false
        val conversations = _YIMCore.server.box(_YIMTable_Conversation::class.java) ?: return false
        return try {
            val between = if (type == YIMEnum_ConversationType.P2P) {
                _YIMTable_Message_.fromProperty.equal(user).and(_YIMTable_Message_.toProperty.equal(conversationID))
                    .or(_YIMTable_Message_.fromProperty.equal(conversationID).and(_YIMTable_Message_.toProperty.equal(user)))
            } else {
                _YIMTable_Message_.toProperty.equal(conversationID)
            }
            val last = messages.query(between.and(_YIMTable_Message_.conversationTypeProperty.equal(type.name)))
                .orderDesc(_YIMTable_Message_.timeProperty).build().use { it.findFirst() } ?: return false
            val row = row(conversations, type, conversationID)
            row.lastMessage = last
            row.time = last.time
            if (unread == _YIMEnum_ConversatypeUnRead.Plus) row.unRead += 1
            conversations.put(row)
            true
        } catch (e: Exception) {
            _YIMSDK.utils.log("DB_l: " + e.localizedMessage)
            false
        }
    }

    // the stored row of a conversation, or a new one
    internal fun row(
        box: Box<_YIMTable_Conversation>,
        type: YIMEnum_ConversationType,
        conversationID: String
    ): _YIMTable_Conversation =
        box.query(
            _YIMTable_Conversation_.toProperty.equal(conversationID)
                .and(_YIMTable_Conversation_.conversationTypeProperty.equal(type.name))
        ).build().use { it.findFirst() } ?: _YIMTable_Conversation().apply {
            to = conversationID
            conversationType = type
        }

    /**
     * Hands on the stored conversations, newest first, as "conversations", and keeps them as
     * _YIMSDK.currentConversations; false when no store can be had.
     */
    fun queryRecentConversation(completion: (Boolean, Map<String, Any>?) -> Unit) {
        val rows = try {
            _YIMCore.server.box(_YIMTable_Conversation::class.java)?.query()
                ?.orderDesc(_YIMTable_Conversation_.timeProperty)?.build()?.use { it.find() }
        } catch (e: Exception) {
            _YIMSDK.utils.log("DB_q: " + e.localizedMessage)
            null
        }
        if (rows == null) {
            completion(false, null)
            return
        }
        val conversations = rows.map {
            YIMConversation(
                it.to,
                it.conversationType,
                it.unRead,
                it.time,
                it.lastMessage?.content ?: "",
                it.lastMessage?.messageType?.rawValue ?: ""
            )
        }
        _YIMSDK.currentConversations.clear()
        _YIMSDK.currentConversations.addAll(conversations)
        completion(true, mapOf(Pair("conversations", conversations)))
    }
}
