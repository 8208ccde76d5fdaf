package com.privibex

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.privibex.core._YIMCore
import com.privibex.model._YIMSDK
import com.privibex.utils._YIMTable_Message
import com.privibex.utils._YIMTable_Message_
import org.junit.After
import org.junit.Assume
import org.junit.Before
import org.robolectric.Shadows.shadowOf

/**
 * Signs "alice" in without a server: context, option and current user set, as login leaves them.
 */
abstract class YIMTest {

    @Before
    fun signIn() {
        _YIMSDK.context = ApplicationProvider.getApplicationContext()
        _YIMSDK.option = _YIMSDK.Option("test")
        _YIMSDK.currentUser = "alice"
    }

    @After
    fun signOut() {
        _YIMCore.userManager.logout()
        idle()
    }

    // runs what the SDK posted to the main looper
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // runs the main looper until condition holds
    fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "no $what" }
            Thread.sleep(20)
            idle()
        }
    }

    // the stored message with this id
    fun stored(id: String) =
        _YIMCore.server.box(_YIMTable_Message::class.java)!!.query(_YIMTable_Message_.messageIdProperty.equal(id)).build().findFirst()!!

    // ObjectBox's native library is served for x86_64 only
    fun assumeStore() = Assume.assumeTrue(System.getProperty("os.arch") in setOf("amd64", "x86_64"))

    fun message(id: String, from: String, to: String, time: Long, type: String = "P2P", state: String = "Success_UnRead") =
        mapOf(
            Pair("id", id), Pair("content", "text of $id"), Pair("from", from), Pair("to", to),
            Pair("conversationType", type), Pair("messageType", "Text"), Pair("messageState", state), Pair("time", time)
        )
}
