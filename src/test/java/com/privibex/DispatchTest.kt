/*
 * Feeds server events straight into _YIMCore.server.handleEvent and checks what reaches the
 * registered callbacks and the message store once the main looper has run. Revokes and P2P
 * receipts change stored messages, while online, offline, broadcast and notification events arrive
 * as typed values. The last test drives EmitResponseListener and EmitTimeoutTask by hand: both
 * share one BooleanRef, so whichever runs first answers the ack and the other stays silent.
 */
package com.privibex

import com.privibex.core._YIMCore
import com.privibex.model.YIMBroadcastMessage
import com.privibex.model.YIMEnum_ConversationType
import com.privibex.model.YIMEnum_EventOnline
import com.privibex.model.YIMEnum_MessageState
import com.privibex.model.YIMNotificationMessage
import com.privibex.model.YIMRevokeMessage
import com.privibex.utils.EmitResponseListener
import com.privibex.utils.EmitTimeoutTask
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import kotlin.jvm.internal.Ref

@RunWith(YIMTestRunner::class)
class DispatchTest : YIMTest() {

    @Test
    fun revokeMarksTheMessageAndHandsItOn() {
        assumeStore()
        val heard = mutableListOf<Any>()
        _YIMCore.listenerManager.callback_revoke = { heard.add(it) }
        _YIMCore.listenerManager.callback_recentConversation = { heard.add("done") }
        _YIMCore.server.handleEvent("message", mapOf(Pair("messages", listOf(message("r1", "bob", "alice", 1)))))
        idle()
        // Drops what the first message produced, so only the revoke's callbacks are compared.
        heard.clear()

        val revoke = mapOf(Pair("messageID", "r1"), Pair("conversationID", "bob"), Pair("conversationType", "P2P"))
        _YIMCore.server.handleEvent("revoke", mapOf(Pair("messages", listOf(revoke))))
        idle()

        // The recent-conversation callback fires before the revoke callback, and the revoke map
        // becomes a YIMRevokeMessage.
        assertEquals(listOf("done", YIMRevokeMessage("r1", "bob", YIMEnum_ConversationType.P2P)), heard)
        assertTrue(stored("r1").isRevoke)
    }

    @Test
    fun p2pReceiptMarksSentMessagesRead() {
        assumeStore()
        val heard = mutableListOf<String>()
        _YIMCore.listenerManager.callback_status_msg_receipt = { heard.add(it) }
        _YIMCore.server.handleEvent("message", mapOf(Pair("messages", listOf(message("a1", "alice", "bob", 1)))))

        // a1 went from alice to bob, so it sits in conversation bob, and the receipt naming bob
        // turns it Success_Read.
        _YIMCore.server.handleEvent("receipt_p2p", mapOf(Pair("conversationIDs", listOf("bob"))))
        idle()

        assertEquals(listOf("bob"), heard)
        assertEquals(YIMEnum_MessageState.Success_Read, stored("a1").messageState)
    }

    @Test
    fun serverEventsReachTheirListenersTyped() {
        val heard = mutableListOf<Any>()
        _YIMCore.eventManager._event_onlineStatus = { user, status -> heard.add("$user $status") }
        _YIMCore.listenerManager.callback_broadcast = { heard.add(it) }
        _YIMCore.listenerManager.callback_notification = { heard.add(it) }

        _YIMCore.server.handleEvent("event_online", mapOf(Pair("user", "bob")))
        _YIMCore.server.handleEvent("event_offline", mapOf(Pair("user", "carol")))
        _YIMCore.server.handleEvent("broadcast", mapOf(Pair("message", mapOf(Pair("id", "b1"), Pair("content", "hi all"), Pair("time", 3)))))
        _YIMCore.server.handleEvent("notification", mapOf(Pair("message", mapOf(Pair("id", "n1"), Pair("content", "note")))))
        idle()

        // The notification has no time, so it comes out as 0.
        assertEquals(
            listOf(
                "bob ${YIMEnum_EventOnline.Online}", "carol ${YIMEnum_EventOnline.Offline}",
                YIMBroadcastMessage("b1", "hi all", 3), YIMNotificationMessage("n1", "note", 0)
            ), heard
        )
    }

    @Test
    fun emitAnswerComesOnceWithTheServersCode() {
        val answers = mutableListOf<String>()
        val ack: (Boolean, Map<*, *>?, Int, String) -> Unit = { ok, data, code, msg -> answers.add("$ok $data $code $msg") }
        val done = Ref.BooleanRef()
        // Code 200 answers true with data; nested JSON objects and arrays arrive as maps and
        // lists.
        EmitResponseListener(done, "e", ack).call(JSONObject("""{"code":200,"msg":"ok","data":{"n":{"k":[1]}}}"""))
        // The shared flag is already set by the answer, so the timeout adds nothing.
        EmitTimeoutTask(done, "e", ack).run()

        EmitResponseListener(Ref.BooleanRef(), "e", ack).call(JSONObject("""{"code":404,"msg":"no such event"}"""))
        // No msg makes reading it throw, and the answer carries code 0 and the exception's text
        // instead of 500.
        EmitResponseListener(Ref.BooleanRef(), "e", ack).call(JSONObject("""{"code":500}"""))
        val late = Ref.BooleanRef()
        // The timeout wins here, so the later response is dropped: six calls, four answers.
        EmitTimeoutTask(late, "e", ack).run()
        EmitResponseListener(late, "e", ack).call(JSONObject("""{"code":200,"msg":"ok","data":{}}"""))

        assertEquals(listOf("true {n={k=[1]}} 200 ok", "false null 404 no such event",
            "false null 0 Exception: No value for msg", "false null 0 [e] time out"), answers)
    }
}
