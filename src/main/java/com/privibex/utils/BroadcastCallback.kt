/*
 * Hands a broadcast to the listener in _YIMCore, if set; only then is the "message" entry
 * round-tripped through JSON into YIMBroadcastMessage.
 */
package com.privibex.utils

import com.google.gson.Gson
import com.privibex.core._YIMCore
import com.privibex.model.YIMBroadcastMessage
import com.privibex.model._YIMSDK

internal class BroadcastCallback (private val data: Map<String, Any>) : () -> Unit {
    override fun invoke() {
        _YIMCore.listenerManager.callback_broadcast?.invoke(
            Gson().fromJson(_YIMSDK.utils.toJson(data["message"]!!), YIMBroadcastMessage::class.java)
        )
    }
}
