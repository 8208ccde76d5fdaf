/*
 * Invokes the recent-conversation listener, if one is set, with no arguments.
 */
package com.privibex.utils

import com.privibex.core._YIMCore

internal object OnP2PReceiptRecentConversation : () -> Unit {
    override fun invoke() {
        _YIMCore.listenerManager.callback_recentConversation?.invoke()
    }
}
