/*
 * Holds the caller's optional listeners, one per kind of event, each null until assigned. The
 * notifier objects in utils call them through ?.invoke, so an unset listener is skipped rather
 * than failing.
 */
package com.privibex.core

import com.privibex.model.YIMBroadcastMessage
import com.privibex.model.YIMEnum_OnlineState
import com.privibex.model.YIMMessage
import com.privibex.model.YIMNotificationMessage
import com.privibex.model.YIMResult
import com.privibex.model.YIMRevokeMessage

/**
 * The caller's listeners; each is invoked on the main looper unless its caller says otherwise.
 */
class _YIMListenerManager {
    var callback_message: ((List<YIMMessage>) -> Unit)? = null
    var callback_message_sync: ((List<YIMMessage>) -> Unit)? = null
    /**
     * Takes no arguments; the several OnXxxRecentConversation objects all signal this one
     * listener.
     */
    var callback_recentConversation: (() -> Unit)? = null
    var callback_conversation_add: ((List<String>) -> Unit)? = null
    var callback_conversation_update: ((List<String>) -> Unit)? = null
    var callback_conversation_delete: ((List<String>) -> Unit)? = null
    /**
     * Receives the conversationID that P2PReceiptNotifier or TeamReceiptNotifier was built with.
     */
    var callback_status_msg_receipt: ((conversationID: String) -> Unit)? = null
    var callback_status_online: ((YIMResult<YIMEnum_OnlineState>) -> Unit)? = null
    var callback_revoke: ((YIMRevokeMessage) -> Unit)? = null
    var callback_kick: ((Map<*, *>) -> Unit)? = null
    var callback_broadcast: ((YIMBroadcastMessage) -> Unit)? = null
    var callback_notification: ((YIMNotificationMessage) -> Unit)? = null
}
