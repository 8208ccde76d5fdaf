/*
 * Sends the online-status listener, if one is set, a YIMResult holding the Reconnecting state and
 * the text "Reconnecting".
 */
package com.privibex.utils

import com.privibex.core._YIMCore
import com.privibex.model.YIMEnum_OnlineState
import com.privibex.model.YIMResult

internal object ReconnectingStatusNotifier : () -> Unit {
    override fun invoke() {
        _YIMCore.listenerManager.callback_status_online?.invoke(YIMResult(YIMEnum_OnlineState.Reconnecting, "Reconnecting"))
    }
}
