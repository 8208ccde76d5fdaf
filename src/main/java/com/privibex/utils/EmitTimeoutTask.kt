package com.privibex.utils

import com.privibex.model._YIMSDK
import java.util.TimerTask
import kotlin.jvm.internal.Ref

class EmitTimeoutTask (
    private val isFinish: Ref.BooleanRef,
    private val event: String,
    private val ack: ((status: Boolean, data: Map<*, *>?, code: Int, msg: String) -> Unit)?
) : TimerTask() {
    override fun run() {

        // Whichever of the timeout and the response comes first completes the emit. The flag is
        // checked and set under its lock, and before calling ack, so a response arriving on the
        // socket's thread sees it and returns without reporting a second result.
        if (!isFinish.finish()) return

        _YIMSDK.utils.log("[emit_response_timeout]: \n\tevent: $event")
        try {
            ack?.invoke(false, null, 0, "[$event] time out")
        } catch (e: Exception) {}
    }
}

// Checks and sets the flag that an emit shares between its paths, under the flag's lock: true for
// the one path that answers, false for every later one.
internal fun Ref.BooleanRef.finish(): Boolean = synchronized(this) {
    if (element) false else {
        element = true
        true
    }
}
