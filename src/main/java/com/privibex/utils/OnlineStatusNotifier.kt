/*
 * Reports the given user as Online to _YIMCore's online-status event handler, if one is set.
 */
package com.privibex.utils

import com.privibex.core._YIMCore
import com.privibex.model.YIMEnum_EventOnline

internal class OnlineStatusNotifier (private val user: String) : () -> Unit {
    override fun invoke() {
        _YIMCore.eventManager._event_onlineStatus?.invoke(user, YIMEnum_EventOnline.Online)
    }
}
