/*
 * Hands a notification to the listener in _YIMCore, if set; only then is the map's "message" entry
 * round-tripped through JSON into YIMNotificationMessage.
 */
package com.privibex.utils

import com.google.gson.Gson
import com.privibex.core._YIMCore
import com.privibex.model.YIMNotificationMessage
import com.privibex.model._YIMSDK

internal class NotificationCallback (private val data: Map<String, Any>) : () -> Unit {
    override fun invoke() {
        _YIMCore.listenerManager.callback_notification?.invoke(
            Gson().fromJson(_YIMSDK.utils.toJson(data["message"]!!), YIMNotificationMessage::class.java)
        )
    }
}
