/*
 * Runs the SDK against YIMStubServer, a socket.io server started once in this JVM for the whole
 * class, so login, emit, kick, reconnect and offline sync go over a real connection. Each test
 * points the SDK config at the stub, logs a user in through the helper and waits with
 * YIMTest.await until the expected callbacks fire or 20 s pass. The stub's state lives for the
 * whole class, so conversations and queued events one test creates stay visible to later ones.
 */
package com.privibex

import com.privibex.core._YIMCore
import com.privibex.model.YIMConversation
import com.privibex.model.YIMEnum_LoginResult
import com.privibex.model.YIMEnum_OnlineState
import com.privibex.model.YIMResult
import com.privibex.model._YIMSDK
import io.socket.client.IO
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import stubs.YIMStubServer
import java.net.ServerSocket
import java.net.URLEncoder
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(YIMTestRunner::class)
class LiveServerTest : YIMTest() {

    companion object {
        lateinit var stub: YIMStubServer

        @BeforeClass
        @JvmStatic
        fun start() {
            // Each account's token is its name plus -token, the same rule the login helper's
            // default token follows.
            stub = YIMStubServer(listOf("alice", "bob", "carol", "erin", "gina", "henry", "ivan").associateWith { "$it-token" }).start()
        }

        @AfterClass
        @JvmStatic
        fun stop() = stub.stop()
    }

    @Before
    fun pointAtTheStub() {
        _YIMSDK.config.serverUrl = stub.url
        // Reset before each test, as tests lower the timeout and raise the stub's delay.
        _YIMSDK.config.timeout = 3000
        stub.delay = 0
    }

    // a successful login opens the user's message store
    private fun login(user: String, token: String = "$user-token"): Any {
        var result: Any? = null
        _YIMCore.server.login(user, token) { result = it }
        // Polls for up to 20 s, running the main looper so a result posted there can arrive.
        await("login result") { result != null }
        return result!!
    }

    private fun emit(event: String): String {
        var answer: String? = null
        // Flattened to ok, code, msg, data for one string comparison.
        _YIMCore.server.emit(event) { ok, data, code, msg -> answer = "$ok $code $msg $data" }
        await("answer to $event") { answer != null }
        return answer!!
    }

    @Test
    fun loginMergesTheServersConversationsWithStoredOnes() {
        assumeStore()
        // alice's rows from an earlier session
        _YIMCore.messageManager.saveConversation(
            listOf(YIMConversation("bob", unReadCount = 2, lastMessageTime = 500, lastMessageText = "earlier", lastMessageType = "0"),
                YIMConversation("carol", lastMessageTime = 400)), null
        )
        // Logout closes the store but leaves the rows, so the next login of alice finds bob and
        // carol again.
        _YIMCore.userManager.logout()
        // On the server alice has bob and dave, both without messages: carol is only stored, dave
        // only on the server.
        stub.openConversation("alice", "bob")
        stub.openConversation("alice", "dave")
        val heard = mutableListOf<String>()
        _YIMCore.listenerManager.callback_conversation_delete = { heard.add("delete $it") }
        _YIMCore.listenerManager.callback_conversation_update = { heard.add("update $it") }
        _YIMCore.listenerManager.callback_conversation_add = { heard.add("add $it") }

        assertEquals(YIMResult(YIMEnum_LoginResult.Success, "success"), login("alice"))
        await("conversation listeners") { heard.size == 3 }

        // Stored-only rows are reported deleted, shared ones updated and server-only ones added,
        // in that order.
        assertEquals(listOf("delete [carol]", "update [bob]", "add [dave]"), heard)
        // the server knows no last message of bob's: the stored one's time, text and unread stay
        val bob = _YIMSDK.currentConversations.first { it.conversationID == "bob" }
        assertEquals(YIMConversation("bob", unReadCount = 2, lastMessageTime = 500, lastMessageText = "earlier", lastMessageType = "0"), bob)
    }

    @Test
    fun loginFailsForAWrongTokenAndWhenNothingAnswers() {
        val results = mutableListOf<Any>()
        _YIMCore.server.login("alice", "wrong") {
            results.add(it)
            // a retry from the failure callback gets a result of its own
            _YIMSDK.config.serverUrl = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}"
            _YIMSDK.config.timeout = 1000
            _YIMCore.server.login("alice", "alice-token") { results.add(it) }
        }
        await("login results") { results.size == 2 }

        assertEquals(listOf(YIMResult(YIMEnum_LoginResult.Failed, "unknown account or wrong token"), YIMResult(YIMEnum_LoginResult.Failed, "time out")), results)
        assertFalse(_YIMCore.userManager.isLogin())
    }

    @Test
    fun emitIsAnsweredWithDataWithAnErrorCodeOrByTheTimeout() {
        assumeStore()
        stub.openConversation("erin", "frank")
        login("erin")

        assertEquals(
            "true 200 ok {conversations=[{conversationID=frank, conversationType=P2P, unReadCount=0, lastMessageTime=0, lastMessageText=, lastMessageType=0}]}",
            emit("queryConversations")
        )
        // An unknown event gets the stub's 404, and its empty data map is passed on with the
        // failure.
        assertEquals("false 404 unknown event: deleteEverything {}", emit("deleteEverything"))
        stub.delay = 1000
        _YIMSDK.config.timeout = 500
        // The stub's 1000 ms wait outlasts the 500 ms timeout, so the answer is code 0 with no
        // data.
        assertEquals("false 0 [queryConversations] time out null", emit("queryConversations"))
    }

    @Test
    fun kickLogsOutAndTellsTheListener() {
        assumeStore()
        login("gina")
        var kick: Map<*, *>? = null
        _YIMCore.listenerManager.callback_kick = { kick = it }

        stub.kick("gina", "signed in elsewhere")
        await("kick") { kick != null }

        assertEquals("signed in elsewhere", kick!!["reason"])
        assertFalse(_YIMCore.userManager.isLogin())
    }

    @Test
    fun droppedConnectionReconnectsAndResumesTheOnlineStatusRegistration() {
        assumeStore()
        login("henry")
        val states = mutableListOf<YIMEnum_OnlineState>()
        _YIMCore.listenerManager.callback_status_online = { states.add(it.state) }
        val online = mutableListOf<String>()
        var registered: Boolean? = null
        // The first lambda gets whether the server accepted the registration, the second each
        // online change of ivan.
        _YIMCore.eventManager.register_onlineStatus(listOf("ivan"), { registered = it }) { user, status -> online.add("$user $status") }
        await("registration") { registered != null }
        assertEquals(true, registered)

        // The stub's disconnect handling removes henry from every watcher set, so ivan's changes
        // reach him again only if the SDK registers anew after reconnecting.
        stub.drop("henry")
        await("reconnect") { states.size == 2 }
        assertEquals(listOf(YIMEnum_OnlineState.Reconnecting, YIMEnum_OnlineState.Reconnected), states)
        // the server takes requests in order: once this one is answered, the resumed registration is in
        emit("queryConversations")

        val query = "{\"accid\":\"ivan\",\"token\":\"ivan-token\"}"
        // ivan connects with a plain socket.io client, passing accid and token as URL-encoded JSON
        // in the query parameter, and his login makes the stub send event_online to henry.
        val ivan = IO.socket(stub.url, IO.Options().apply { this.query = "query=" + URLEncoder.encode(query, "UTF-8") }).connect()
        await("ivan online") { online.size == 1 }
        ivan.disconnect()
        await("ivan offline") { online.size == 2 }
        assertEquals(listOf("ivan Online", "ivan Offline"), online)
    }

    @Test
    fun messagesSentWhileOfflineArriveAfterLogin() {
        assumeStore()
        // carol is not connected, so the stub queues the message and sends it as message_sync
        // after her loginSuccess.
        stub.message("bob", "carol", "while you were away")
        val synced = CopyOnWriteArrayList<String>()
        _YIMCore.listenerManager.callback_message_sync = { list -> synced.addAll(list.map { "${it.from}: ${it.content}" }) }

        login("carol")
        await("message_sync") { synced.isNotEmpty() }

        assertEquals(listOf("bob: while you were away"), synced)
    }
}
