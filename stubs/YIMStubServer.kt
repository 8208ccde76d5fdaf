/*
 * STAND-IN for the IM server, which cannot be had here: a small socket.io server that runs in the
 * same JVM as the tests and the example, speaks the protocol that _YIMServer speaks, and computes
 * every answer from its own state. The control methods below play the other users and the operator.
 */
package stubs

import com.corundumstudio.socketio.Configuration
import com.corundumstudio.socketio.SocketIOClient
import com.corundumstudio.socketio.SocketIOServer
import com.google.gson.Gson
import java.net.ServerSocket
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * users maps each known account to its token.
 */
class YIMStubServer(private val users: Map<String, String>) {

    private val gson = Gson()
    val port = ServerSocket(0).use { it.localPort }
    val url = "http://127.0.0.1:$port"

    private val server = SocketIOServer(Configuration().apply {
        hostname = "127.0.0.1"
        port = this@YIMStubServer.port
    })
    private val later = Executors.newSingleThreadScheduledExecutor { Thread(it).apply { isDaemon = true } }

    private val clients = ConcurrentHashMap<String, SocketIOClient>()
    private val names = ConcurrentHashMap(users.keys.associateWith { it })
    // events kept for a user who is offline, delivered after the next loginSuccess
    private val waiting = ConcurrentHashMap<String, MutableList<Pair<String, Map<String, Any?>>>>()
    // user -> conversationID -> conversation
    private val conversations = ConcurrentHashMap<String, MutableMap<String, MutableMap<String, Any?>>>()
    // watched user -> users who registered for its online changes while connected
    private val watchers = ConcurrentHashMap<String, MutableSet<String>>()
    private val messages = ConcurrentHashMap<String, Map<String, Any?>>()

    // ms that each request waits for its answer, as on a slow server (netty-socketio acks a
    // request itself when its listener returns without answering)
    @Volatile
    var delay = 0L

    init {
        server.addConnectListener { client ->
            val query = gson.fromJson(decode(client.handshakeData.getSingleUrlParam("query") ?: "{}"), Map::class.java)
            val user = query["accid"] as String?
            // netty-socketio writes what is sent from this listener before its CONNECT packet,
            // so the answer waits until the connection is set up.
            later.schedule({
                if (user != null && users[user] == query["token"]) {
                    login(client, user)
                } else {
                    send(client, "loginFailed", mapOf(Pair("msg", "unknown account or wrong token")))
                    client.disconnect()
                }
            }, 100, TimeUnit.MILLISECONDS)
        }
        server.addDisconnectListener { client ->
            val user = client.get<String>("accid") ?: return@addDisconnectListener
            if (clients.remove(user, client)) {
                // a connection's registrations end with it
                watchers.values.forEach { it.remove(user) }
                online(user, "event_offline")
            }
        }
        server.addEventListener("client", Map::class.java) { client, data, ack ->
            val content = gson.fromJson(decode(data["content"] as String), Map::class.java)
            val user = client.get<String>("accid")
            Thread.sleep(delay)
            ack.sendAckData(answer(user, content["event"] as String?, content["data"] as Map<*, *>?))
        }
    }

    fun start() = apply { server.start() }

    fun stop() {
        later.shutdownNow()
        server.stop()
    }

    private fun login(client: SocketIOClient, user: String) {
        client.set("accid", user)
        clients[user] = client
        send(client, "loginSuccess", mapOf(
            Pair("user", profile(user)),
            Pair("oss", mapOf(Pair("endpoint", "$url/oss"), Pair("bucket", user))),
            Pair("push", mapOf(Pair("enabled", true)))
        ))
        waiting.remove(user)?.forEach { send(client, it.first, it.second) }
        online(user, "event_online")
    }

    private fun answer(user: String?, event: String?, data: Map<*, *>?): Map<String, Any?> = when (event) {
        "queryConversations" ->
            ok(mapOf(Pair("conversations", conversations[user]?.values?.sortedByDescending { it["lastMessageTime"] as Long } ?: emptyList())))
        "register_onlineStatus" -> {
            (data?.get("users") as List<*>).forEach { watchers.getOrPut(it as String) { ConcurrentHashMap.newKeySet() }.add(user!!) }
            ok(emptyMap())
        }
        else -> mapOf(Pair("code", 404), Pair("msg", "unknown event: $event"), Pair("data", emptyMap<String, Any>()))
    }

    private fun ok(data: Map<String, Any?>) = mapOf(Pair("code", 200), Pair("msg", "ok"), Pair("data", data))

    private fun profile(user: String) = mapOf(Pair("accid", user), Pair("name", names[user]))

    private fun online(user: String, event: String) =
        watchers[user]?.forEach { watcher -> clients[watcher]?.let { send(it, event, mapOf(Pair("user", user))) } }

    private fun send(client: SocketIOClient, event: String, data: Map<String, Any?>) =
        client.sendEvent("server", mapOf(Pair("content", encode(gson.toJson(mapOf(Pair("event", event), Pair("data", data)))))))

    // sends now when the user is connected, else keeps it for the next login under syncEvent
    private fun deliver(user: String, event: String, syncEvent: String, data: Map<String, Any?>) {
        val client = clients[user]
        if (client != null) send(client, event, data)
        else waiting.getOrPut(user) { mutableListOf() }.add(Pair(syncEvent, data))
    }

    private fun conversation(user: String, with: String) =
        conversations.getOrPut(user) { ConcurrentHashMap() }.getOrPut(with) {
            mutableMapOf(
                Pair("conversationID", with), Pair("conversationType", "P2P"), Pair("unReadCount", 0),
                Pair("lastMessageTime", 0L), Pair("lastMessageText", ""), Pair("lastMessageType", "0")
            )
        }

    /** Opens a conversation of user with another that holds no message yet. */
    fun openConversation(user: String, with: String) {
        conversation(user, with)
    }

    /** from sends text to; returns the message id. */
    fun message(from: String, to: String, text: String): String {
        val id = UUID.randomUUID().toString()
        val time = System.currentTimeMillis()
        val message = mapOf(
            Pair("id", id), Pair("content", text), Pair("from", from), Pair("fromInfo", profile(from)), Pair("to", to),
            Pair("conversationType", "P2P"), Pair("messageType", "Text"), Pair("messageState", "Success_UnRead"), Pair("time", time)
        )
        messages[id] = message
        for ((user, with) in listOf(Pair(from, to), Pair(to, from))) {
            conversation(user, with).apply {
                put("lastMessageTime", time)
                put("lastMessageText", text)
                if (user == to) put("unReadCount", get("unReadCount") as Int + 1)
            }
        }
        deliver(to, "message", "message_sync", mapOf(Pair("messages", listOf(message))))
        return id
    }

    /** The sender takes a message back. */
    fun revoke(messageID: String) {
        val message = messages.getValue(messageID)
        val revoke = mapOf(Pair("messageID", messageID), Pair("conversationID", message["from"]), Pair("conversationType", "P2P"))
        deliver(message["to"] as String, "revoke", "revoke_sync", mapOf(Pair("messages", listOf(revoke))))
    }

    /** reader has read what user sent in their P2P conversation. */
    fun receipt(reader: String, user: String) {
        conversations[reader]?.get(user)?.put("unReadCount", 0)
        clients[user]?.let { send(it, "receipt_p2p", mapOf(Pair("conversationIDs", listOf(reader)))) }
    }

    /** The operator sends a team's read receipt to one of its members. */
    fun teamReceipt(user: String, team: String) {
        clients[user]?.let { send(it, "receipt_team", mapOf(Pair("conversationIDs", listOf(team)))) }
    }

    fun kick(user: String, reason: String) {
        clients[user]?.let { send(it, "kick", mapOf(Pair("reason", reason))) }
    }

    fun broadcast(text: String) {
        val message = mapOf(Pair("id", UUID.randomUUID().toString()), Pair("content", text), Pair("time", System.currentTimeMillis()))
        clients.values.forEach { send(it, "broadcast", mapOf(Pair("message", message))) }
    }

    fun notify(user: String, text: String) {
        val message = mapOf(Pair("id", UUID.randomUUID().toString()), Pair("content", text), Pair("time", System.currentTimeMillis()))
        clients[user]?.let { send(it, "notification", mapOf(Pair("message", message))) }
    }

    /** The user's profile changes its name. */
    fun rename(user: String, name: String) {
        names[user] = name
        clients[user]?.let { send(it, "update_user", mapOf(Pair("user", profile(user)))) }
    }

    /** Drops the user's connection, as a network failure would. */
    fun drop(user: String) {
        clients[user]?.disconnect()
    }

    private fun encode(text: String) = URLEncoder.encode(text, "UTF-8")

    private fun decode(text: String) = URLDecoder.decode(text, "UTF-8")
}
