/*
 * Passes the stored revoke message unchanged to the revoke listener in _YIMCore, if one is set.
 */
package com.privibex.utils

import com.privibex.core._YIMCore
import com.privibex.model.YIMRevokeMessage

internal class RevokeNotifier (private val message: YIMRevokeMessage) : () -> Unit {
    override fun invoke() {
        _YIMCore.listenerManager.callback_revoke?.invoke(message)
    }
}
