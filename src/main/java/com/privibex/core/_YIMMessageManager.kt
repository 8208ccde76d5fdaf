/*
 * Writes conversation and message changes into the current user's stores, fetched through
 * _YIMCore.server.box, which can be null when no store is open; then each method reports false or
 * a failed completion. saveConversation uses the conversation manager's row lookup, so a
 * conversation saved again updates its existing row. The two mark methods load stored messages,
 * change a flag or a state, and put them back. Store exceptions are logged under a short tag and
 * turned into a false result instead of being thrown.
 */
package com.privibex.core

import com.privibex.model.YIMConversation
import com.privibex.model.YIMEnum_ConversationType
import com.privibex.model.YIMEnum_MessageState
import com.privibex.model.YIMEnum_MessageType
import com.privibex.model._YIMSDK
import com.privibex.utils._YIMTable_Conversation
import com.privibex.utils._YIMTable_Message
import com.privibex.utils._YIMTable_Message_

class _YIMMessageManager {

    /**
     * Writes each conversation's unread count, time, last text and type into its row, created when
     * missing. completion gets whether they were stored, the type of the first, and the list.
     */
    fun saveConversation(
        list: List<YIMConversation>,
        completion: ((success: Boolean, type: YIMEnum_ConversationType?, result: List<YIMConversation>?, error: String) -> Unit)?
    ) {
        val box = _YIMCore.server.box(_YIMTable_Conversation::class.java)
        if (box == null) {
            completion?.invoke(false, null, null, "no store")
            return
        }
        // One failing put ends the loop: rows put before it stay stored, yet completion reports
        // failure for the whole list.
        try {
            list.forEach { conversation ->
                val row = _YIMCore.conversationManager.row(box, conversation.conversationType, conversation.conversationID)
                row.unRead = conversation.unReadCount
                row.time = conversation.lastMessageTime
                // The stored last message is reused when there is one, so only its text and type
                // change; for an empty or unknown lastMessageType, of returns null and a null type
                // is stored.
                row.lastMessage = (row.lastMessage ?: _YIMTable_Message()).apply {
                    content = conversation.lastMessageText
                    messageType = YIMEnum_MessageType.of(conversation.lastMessageType)
                }
                box.put(row)
            }
        } catch (e: Exception) {
            _YIMSDK.utils.log("DB_s: " + e.localizedMessage)
            completion?.invoke(false, null, null, "Exception: ${e.localizedMessage}")
            return
        }
        // The type comes from the first conversation only; an empty list gives a null type and
        // still counts as success.
        completion?.invoke(true, list.firstOrNull()?.conversationType, list, "")
    }

    /**
     * Marks the stored message revoked; false when it is not stored.
     */
    fun _markConversationRevoke(type: YIMEnum_ConversationType, messageID: String): Boolean {
        val box = _YIMCore.server.box(_YIMTable_Message::class.java) ?: return false
        return try {
            // Found by the message's own id alone, not by conversation; if several rows share that
            // id, only the first one found is changed.
            val message = box.query(_YIMTable_Message_.messageIdProperty.equal(messageID)).build()
                .use { it.findFirst() } ?: return false
            message.setRevoke(true)
            box.put(message)
            true
        } catch (e: Exception) {
            _YIMSDK.utils.log("DB_r: " + e.localizedMessage)
            false
        }
    }

    /**
     * With isSelf false, the other side has read the conversation: the current user's messages
     * in it that were delivered unread become read.
     */
    fun _markConversationRead(type: YIMEnum_ConversationType, conversationID: String, isSelf: Boolean): Boolean {
        val user = _YIMSDK.currentUser ?: return false
        val box = _YIMCore.server.box(_YIMTable_Message::class.java) ?: return false
        return try {
            // Matches only messages the current user sent to conversationID that are still
            // Success_UnRead, comparing the state by the rawValue text its converter stores.
            val unread = box.query(
                _YIMTable_Message_.fromProperty.equal(user)
                    .and(_YIMTable_Message_.toProperty.equal(conversationID))
                    .and(_YIMTable_Message_.conversationTypeProperty.equal(type.name))
                    .and(_YIMTable_Message_.messageStateProperty.equal(YIMEnum_MessageState.Success_UnRead.rawValue))
            ).build().use { it.find() }
            unread.forEach { it.messageState = YIMEnum_MessageState.Success_Read }
            // All matches are put in one call; when nothing matches, the empty list is put and the
            // result is still true.
            box.put(unread)
            true
        } catch (e: Exception) {
            _YIMSDK.utils.log("DB_m: " + e.localizedMessage)
            false
        }
    }
}
