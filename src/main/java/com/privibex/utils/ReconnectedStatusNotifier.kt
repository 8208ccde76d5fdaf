/*
 * Sends the online-status listener, if one is set, a YIMResult holding the Reconnected state and
 * the text "Reconnected".
 */
package com.privibex.utils

import com.privibex.core._YIMCore
import com.privibex.model.YIMEnum_OnlineState
import com.privibex.model.YIMResult

internal object ReconnectedStatusNotifier : () -> Unit {
    override fun invoke() {
        _YIMCore.listenerManager.callback_status_online?.invoke(YIMResult(YIMEnum_OnlineState.Reconnected, "Reconnected"))
    }
}
