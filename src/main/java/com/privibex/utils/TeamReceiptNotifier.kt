/*
 * Passes the stored conversation ID to the message-receipt status listener, if one is registered.
 */
package com.privibex.utils

import com.privibex.core._YIMCore

internal class TeamReceiptNotifier (private val conversationID: String) : () -> Unit {
    override fun invoke() {
        _YIMCore.listenerManager.callback_status_msg_receipt?.invoke(conversationID)
    }
}
