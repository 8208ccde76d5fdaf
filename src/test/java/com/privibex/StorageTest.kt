/*
 * Checks how incoming messages land in the ObjectBox store and in the recent-conversation list,
 * reading both back through _YIMCore. Every test is skipped where the store's native library
 * cannot load. The last test replays loginSuccess on a fresh _YIMServer to show that messages
 * stored as Sending are marked failed.
 */
package com.privibex

import com.privibex.core._YIMCore
import com.privibex.model.YIMConversation
import com.privibex.model.YIMEnum_ConversationType
import com.privibex.model.YIMEnum_MessageState
import com.privibex.utils._YIMServer
import com.privibex.utils._YIMTable_Message
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(YIMTestRunner::class)
class StorageTest : YIMTest() {

    @Before
    fun store() = assumeStore()

    private fun messages() = _YIMCore.server.box(_YIMTable_Message::class.java)!!

    private fun recent(): List<YIMConversation> {
        var list: List<YIMConversation>? = null
        // The answer must arrive before queryRecentConversation returns, otherwise list stays null
        // and the !! throws.
        _YIMCore.conversationManager.queryRecentConversation { ok, result ->
            if (ok) list = result!!["conversations"] as List<YIMConversation>
        }
        return list!!
    }

    @Test
    fun p2pMessageIsStoredOnceAndLeadsItsConversation() {
        val received = mutableListOf<String>()
        _YIMCore.listenerManager.callback_message = { list -> received.addAll(list.map { it.id }) }
        val incoming = message("p1", "bob", "alice", 200)
        // p1 is from bob and p2 is to bob, so both belong to conversation bob.
        _YIMCore.server.handleEvent("message", mapOf(Pair("messages", listOf(incoming, message("p2", "alice", "bob", 100)))))
        // again, once the duplicate check of the last id is past
        _YIMCore.server.handleEvent("message", mapOf(Pair("messages", listOf(incoming))))
        idle()

        // The repeated p1 reaches neither the callback nor the store.
        assertEquals(listOf("p1", "p2"), received)
        assertEquals(2, messages().count())
        val conversation = recent().single()
        assertEquals("bob", conversation.conversationID)
        // Only the incoming p1 counts as unread, and its later time of 200 leads even though p2
        // came second.
        assertEquals(1, conversation.unReadCount)
        assertEquals(200L, conversation.lastMessageTime)
        assertEquals("text of p1", conversation.lastMessageText)
    }

    @Test
    fun teamMessageIsKeyedByItsTo() {
        _YIMCore.server.handleEvent("message", mapOf(Pair("messages", listOf(message("t1", "bob", "team7", 5, "Team")))))

        val conversation = recent().single()
        // Unlike P2P, where bob would be the key, the team id becomes the conversation.
        assertEquals("team7", conversation.conversationID)
        assertEquals(YIMEnum_ConversationType.Team, conversation.conversationType)
        assertEquals(1, conversation.unReadCount)
    }

    @Test
    fun loginSuccessFailsMessagesLeftSending() {
        _YIMCore.server.handleEvent("message_sync", mapOf(Pair("messages", listOf(message("s1", "alice", "bob", 1, state = "Sending")))))
        val server = _YIMServer()

        // s1 was synced while still Sending, and loginSuccess for alice turns it Fail.
        server.handleEvent("loginSuccess", mapOf(Pair("user", mapOf(Pair("accid", "alice")))))
        server.disposeConnection(false)

        assertEquals(YIMEnum_MessageState.Fail, stored("s1").messageState)
    }
}
