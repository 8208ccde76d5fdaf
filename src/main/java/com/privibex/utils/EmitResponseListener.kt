/*
 * Turns the socket's acknowledgement for one emit into a single ack call with status, data map,
 * code and msg. finish() on the shared isFinish flag lets only the first path to reach it answer,
 * so a reply that arrives after the flag was set is dropped. A null or non-JSONObject reply, or
 * one that fails to parse, is reported as failure with code 0 and no data. Exceptions thrown by
 * ack are swallowed in every branch.
 */
package com.privibex.utils

import com.privibex.model._YIMSDK
import io.socket.client.Ack
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class EmitResponseListener (
    private val isFinish: Ref.BooleanRef,
    private val event: String,
    private val ack: ((status: Boolean, data: Map<*, *>?, code: Int, msg: String) -> Unit)?
) : Ack {
    override fun call(vararg data: Any?) {

        try {
            val obj = data.firstOrNull() as? JSONObject
            if (obj == null) {

                if (!isFinish.finish()) return

                _YIMSDK.utils.log("[emit_response_null]: \n\tevent: $event")
                try {
                    ack?.invoke(false, null, 0, "null response")
                } catch (e: Exception) {}
                return
            }

            // Status is true only for code 200. For example, code 404 gives status false but still
            // passes its data and msg.
            val code = obj.getInt("code")
            val status = code == 200
            val msg = obj.getString("msg") ?: ""

            // Checked only after the null branch and the parsing, so a timeout that already fired
            // suppresses this response, and one without code or msg is answered by the catch below.
            if (!isFinish.finish()) return

            _YIMSDK.utils.log("[emit_response_success]: \n\tevent: $event\n\tdata: $obj")

            obj.remove("code")
            obj.remove("msg")

            try {
                // A missing or non-object "data" field reaches jsonToMap as null.
                ack?.invoke(status, _YIMSDK.utils.jsonToMap(obj.opt("data") as? JSONObject), code, msg)
            } catch (e: Exception) {}
        } catch (e: Exception) {

            if (!isFinish.finish()) return

            _YIMSDK.utils.log("[emit_response_exception]: \n\tevent: $event\n\terror: ${e.localizedMessage}")
            try {
                ack?.invoke(false, null, 0, "Exception: ${e.localizedMessage}")
            } catch (e: Exception) {}
        }
    }
}
