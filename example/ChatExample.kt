/*
 * The example: the SDK on Robolectric as its Android host, against the stand-in IM server in
 * stubs/. Run it with: mvn -q test -Dtest=ChatExample
 */
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.privibex.YIMTestRunner
import com.privibex.core._YIMCore
import com.privibex.model._YIMSDK
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.YIMStubServer

@RunWith(YIMTestRunner::class)
class ChatExample {

    /**
     * Lines the listeners recorded; each step below waits for exactly one more line than before.
     */
    private val heard = mutableListOf<String>()

    private fun hear(line: String) {
        println(line)
        heard.add(line)
    }

    // runs what the SDK posts to the main looper until count lines are heard
    private fun waitFor(count: Int) {
        // Polls for up to 10 seconds, sleeping 20 ms and then draining the main looper so the
        // listener calls the SDK posted can run; on timeout it just returns and the test goes on.
        val end = System.currentTimeMillis() + 10000
        while (heard.size < count && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun chat() {
        // The stub server knows these two users and passwords; its url is what the SDK connects to
        // below.
        val server = YIMStubServer(mapOf(Pair("alice", "alice-secret"), Pair("bob", "bob-secret"))).start()
        try {
            // Context, option and serverUrl are set before login, as _YIMSDK requires.
            _YIMSDK.context = ApplicationProvider.getApplicationContext()
            _YIMSDK.option = _YIMSDK.Option("example-app")
            _YIMSDK.config.serverUrl = server.url
            _YIMCore.listenerManager.apply {
                callback_message = { list -> list.forEach { hear("message from ${it.from}: ${it.content}") } }
                callback_revoke = { hear("revoked by ${it.conversationID}: ${it.messageID}") }
                callback_status_msg_receipt = { hear("read by $it") }
                callback_broadcast = { hear("broadcast: ${it.content}") }
            }

            // The login result is the first heard line, hence waitFor(1).
            _YIMCore.server.login("alice", "alice-secret") { hear("login: $it") }
            waitFor(1)
            _YIMCore.eventManager.register_onlineStatus(listOf("bob"), { hear("bob's online status registered: $it") }) { user, status ->
                hear("$user is $status")
            }
            waitFor(2)

            // Bob sends to Alice; the returned id is what the revoke step names.
            val id = server.message("bob", "alice", "Hello, Alice!")
            waitFor(3)
            server.revoke(id)
            waitFor(4)
            server.receipt("bob", "alice")
            waitFor(5)
            server.broadcast("The server restarts at noon.")
            waitFor(6)

            // Logout clears the current user, so isLogin() is false and the line prints true.
            _YIMCore.userManager.logout()
            println("logged out: ${!_YIMCore.userManager.isLogin()}")
        } finally {
            // The server is stopped even when a step throws.
            server.stop()
        }
    }
}
