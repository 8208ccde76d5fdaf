/*
 * Checks two session rules of _YIMCore, with alice signed in by YIMTest's setup. An emit made with
 * no current user is answered exactly once with an error, and logout closes every store opened for
 * the user and forgets its boxes.
 */
package com.privibex

import com.privibex.core._YIMCore
import com.privibex.model._YIMSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(YIMTestRunner::class)
class CoreTest : YIMTest() {

    @Test
    fun emitBeforeLoginAnswersOnce() {
        _YIMSDK.currentUser = null
        val answers = mutableListOf<String>()
        _YIMCore.server.emit("queryConversations") { ok, data, code, msg -> answers.add("$ok $data $code $msg") }
        // Leaves room for a second answer to land before the list is checked.
        Thread.sleep(100)
        assertEquals(listOf("false null 0 Please login first!"), answers)
    }

    @Test
    fun logoutClosesTheUsersStores() {
        assumeStore()
        _YIMCore.server.handleEvent("message", mapOf(Pair("messages", listOf(message("c1", "bob", "alice", 1)))))
        val stores = _YIMSDK.db.boxes.values.map { it.store }
        assertEquals(2, stores.size)

        _YIMCore.userManager.logout()

        assertFalse(_YIMCore.userManager.isLogin())
        assertTrue(_YIMSDK.db.boxes.isEmpty())
        assertTrue(stores.all { it.isClosed })
    }
}
