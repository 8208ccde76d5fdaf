/*
 * Keeps one socket.io connection to the IM server for the logged-in user and turns its traffic
 * into local storage updates and listener calls. login opens the socket with a JSON query holding
 * the user, token and app key, and arms a timer that fails the attempt. Each incoming "server"
 * packet is decoded and passed to handleEvent, which handles login results, kicks, presence,
 * notifications, messages, revokes and receipts. Messages go into per-user ObjectBox stores opened
 * through box(). After loginSuccess, a 5-second heartbeat closes the socket and reconnects when
 * the link drops. emit sends requests as encoded JSON on the "client" event, and every outcome
 * path checks a shared flag before answering. The fields loginDone, reconnecting, callback and the
 * two timers are read and written from the socket thread, from timer tasks and from posted tasks.
 */
package com.privibex.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.privibex.core._YIMCore
import com.privibex.model.YIMConversation
import com.privibex.model.YIMEnum_ConversationType
import com.privibex.model.YIMEnum_LoginResult
import com.privibex.model.YIMEnum_MessageState
import com.privibex.model.YIMMessage
import com.privibex.model.YIMResult
import com.privibex.model.YIMRevokeMessage
import com.privibex.model.YIMUser
import com.privibex.model._YIMEnum_ConversatypeUnRead
import com.privibex.model._YIMSDK
import io.objectbox.Box
import io.socket.client.IO
import io.socket.client.Socket
import okhttp3.OkHttpClient
import org.json.JSONObject
import java.io.File
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

class _YIMServer {

    /**
     * Holds the live socket, or null. connect() replaces it and disposeConnection() clears it, so
     * callers must never cache it across a reconnect.
     */
    private var socket: Socket? = null

    // check server status
    private var heartbeatTimer: Timer? = null

    // check login timeout
    private var loginTimeoutTimer: Timer? = null

    /**
     * Receives the YIMResult of the current login attempt. Posted tasks clear it once the result
     * is delivered, but only if no newer login has replaced it.
     */
    private var callback: ((Any) -> Unit)? = null

    /**
     * Lets only the first outcome of a login attempt act, whether loginSuccess, loginFailed, the
     * timeout or a disconnect. login() resets it to false for each new attempt.
     */
    private var loginDone  = false
    /**
     * Kept after login so that connect(true) can send the same token again in the reconnect query.
     */
    private var token: String? = null
    /**
     * Set by the heartbeat when the link is lost and cleared when it comes back. While it is true,
     * later heartbeat ticks start no second reconnect.
     */
    private var reconnecting = false

    // id of the last handled message, used to skip duplicates
    private var lastMessageId: String? = ""

    /**
     * Opens a new socket and does not close the previous one. Callers run disposeConnection first:
     * login() does so directly and the heartbeat does so before scheduling connect(true).
     */
    private fun connect(isReconnect: Boolean) {

        val options = IO.Options().apply {
            transports = arrayOf("websocket")
            timeout = _YIMSDK.config.timeout.toLong()
            secure = false
            // The query is a single parameter. The map is turned into JSON, passed through
            // _YIMSDK.utils.encode and prefixed with "query=". isReconnect is sent as "1" or "0"
            // so the server can tell a fresh login from a resumed one.
            query = "query=" + _YIMSDK.utils.encode(
                _YIMSDK.utils.toJson(
                    mapOf(
                        Pair("accid", _YIMSDK.currentUser),
                        Pair("token", token),
                        Pair("appKey", _YIMSDK.option?.appKey ?: ""),
                        Pair("device", "android"),
                        Pair("isReconnect", if (isReconnect) "1" else "0"),
                        Pair("version", _YIMSDK.config.version.toString()),
                    )
                )
            )
        }

        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(_YIMSDK.config.timeout.toLong(), TimeUnit.MILLISECONDS)
            .writeTimeout(_YIMSDK.config.timeout.toLong(), TimeUnit.MILLISECONDS)
            .readTimeout(_YIMSDK.config.timeout.toLong(), TimeUnit.MILLISECONDS)
            .build()
        // These are process-wide defaults of the IO class, so they must be set before IO.socket
        // below builds the socket. Every connect installs a new client that uses the same timeout
        // for connect, read and write.
        IO.setDefaultOkHttpCallFactory(okHttpClient)
        IO.setDefaultOkHttpWebSocketFactory(okHttpClient)

        socket = IO.socket(_YIMSDK.config.serverUrl, options)
        socket!!.apply {
            on("connect") { _YIMSDK.utils.log("onConnect") }
            on("reconnect") { _YIMSDK.utils.log("onReconnect") }
            on("connecting") { _YIMSDK.utils.log("onConnecting") }
            on("connect_timeout") { _YIMSDK.utils.log("onConnectTimeout") }
            on("connect_error") { _YIMSDK.utils.log("onConnectError") }
            // Every disconnect counts as a login failure. Once a login has succeeded, loginDone is
            // true and onLoginFailed returns at once, which leaves recovery to the heartbeat.
            on("disconnect") {
                _YIMSDK.utils.log("onDisconnect: $it")
                onLoginFailed(it.toString())
            }
            // The first JSONObject argument carries "content", an encoded string. After decoding
            // it is JSON with "event" and "data", and these become the arguments of handleEvent.
            // args.first throws if no argument is a JSONObject.
            on("server") { args ->
                val gson = Gson()
                (args.first { it is JSONObject } as JSONObject).let {
                    // Gson turns the outer object into a plain Map, and its "content" value is
                    // read back as a string before decoding.
                    val result = gson.fromJson(it.toString(), Map::class.java)
                    val content = Gson().fromJson(
                        _YIMSDK.utils.decode(result["content"].toString()),
                        Map::class.java
                    )

                    handleEvent(
                        content["event"].toString(),
                        content["data"] as Map<String, Any>
                    )
                }
            }
            // Connecting only after every handler is registered means no early connect, disconnect
            // or server event goes unhandled.
            connect()
        }
    }

    /**
     * The order matters here. The flags are reset and the user, token and callback stored before
     * the old connection is disposed. The new connection opens next, and the timeout timer is
     * armed last.
     */
    fun login(user: String, token: String, callback: ((Any) -> Unit)?) {
        loginDone = false
        reconnecting = false
        this.callback = callback
        _YIMSDK.currentUser = user
        this.token = token
        // Passing false also cancels the heartbeat and any earlier timeout, so timers from a
        // previous session cannot act on this attempt.
        disposeConnection(false)
        connect(false)
        // set timeout timer
        loginTimeoutTimer = _YIMSDK.service.schedule(object : TimerTask() {
            override fun run() {
                // The timeout goes through the synchronized handleEvent and the loginDone guard.
                // If loginSuccess arrived first, it has already cancelled this timer or the guard
                // drops the failure.
                handleEvent("loginFailed", mapOf(Pair("msg", "time out")))
            }
        }, _YIMSDK.config.timeout.toLong())
    }

    fun getSocket() = socket

    internal fun setCallback(callback: ((Any) -> Unit)?) {
        this.callback = callback
    }

    fun getCallback() = callback

    /**
     * With reconnect true only the socket is dropped and both timers keep running, because the
     * heartbeat must survive to drive the reconnect. With false the timers are cancelled as well.
     */
    internal fun disposeConnection(reconnect: Boolean) {
        if (reconnect) {
            // off() runs before disconnect() and removes the handlers, so a deliberate close does
            // not reach the "disconnect" handler and onLoginFailed.
            socket?.off()
            socket?.disconnect()
            socket = null
        } else {
            heartbeatTimer?.cancel()
            heartbeatTimer = null
            loginTimeoutTimer?.cancel()
            loginTimeoutTimer = null
            socket?.off()
            socket?.disconnect()
            socket = null
        }
    }

    /**
     * Runs at most once per login attempt; the first of a server loginFailed, the timeout or a
     * disconnect wins. The callback is cleared in a separate post, queued after the one that
     * delivers the result, unless a new login has set its own callback meanwhile.
     */
    private fun onLoginFailed(error: String) {
        if (loginDone) return
        loginDone = true
        // The user is logged out before the failure is posted, so the callback already sees the
        // logged-out state.
        _YIMCore.userManager.logout()
        val answered = callback
        _YIMSDK.utils.post {
            callback?.invoke(YIMResult(YIMEnum_LoginResult.Failed, error))
        }
        _YIMSDK.utils.post { if (callback === answered) setCallback(null) }
    }

    /**
     * Registers online-status watching again for every user in _event_users, reusing the stored
     * listener. Registration requires _event_onlineStatus to be non-null. When the registration
     * reports false, it schedules itself again after 2000 ms and keeps retrying until it succeeds.
     * With an empty user list it does nothing.
     */
    internal fun resumeReconnectEvent() {
        val event = _YIMCore.eventManager
        if (event._event_users.isNotEmpty()) {
            event.register_onlineStatus(
                _YIMCore.eventManager._event_users.toList(),
                {
                    if (!it) {
                        _YIMSDK.service.schedule(object : TimerTask() {
                            override fun run() {
                                resumeReconnectEvent()
                            }
                        }, 2000)
                    }
                },
                _YIMCore.eventManager._event_onlineStatus!!
            )
        }
    }

    // opens the message table box of the current user and caches it in the database's box map
    private fun messageBox(): Box<_YIMTable_Message>? = box(_YIMTable_Message::class.java)

    // opens the box of one table of the current user, each table in a store of its own
    internal fun <T> box(entity: Class<T>): Box<T>? {
        // Returns null when the SDK has no option or context yet, or when no user is logged in.
        // Callers treat a null box as a failed database step.
        val db = _YIMSDK.db
        if (_YIMSDK.option == null || _YIMSDK.context == null) {
            _YIMSDK.utils.log("DB: Please init First!")
            return null
        }
        if (!_YIMCore.userManager.isLogin()) {
            _YIMSDK.utils.log("DB: Please login first!")
            return null
        }
        // The lowercased simple class name is both the cache key in db.boxes and the store
        // directory. For example, _YIMTable_Message becomes "_yimtable_message".
        val name = entity.simpleName.lowercase()
        if (!db.boxes.containsKey(name)) {
            // The path is <files dir>/yim/<appKey>/<currentUser>, and each entity then gets its
            // own subdirectory there and its own BoxStore.
            val directory = File("${_YIMSDK.context!!.getFileStreamPath("yim")}/${_YIMSDK.option!!.appKey}/${_YIMSDK.currentUser}")
            if (!directory.exists()) {
                directory.mkdirs()
            }
            val store = BoxStoreSetup.createStoreBuilder().directory(File(directory.absolutePath + "/" + name)).build()
            try {
                // The object browser starts on port 8080 only when debug is on. Exceptions from it
                // are ignored, so a browser failure never stops the box from being created.
                if (_YIMSDK.config.debug) {
                    _YIMSDK.utils.log("DebugObjectBrowserUrl:" + store.startObjectBrowser(8080))
                }
            } catch (e: Exception) {
            }
            db.boxes[name] = store.boxFor(entity)
        }
        // The cast is unchecked because of generic erasure. The box is cached per name, so a later
        // call returns the same instance.
        return db.boxes[name] as? Box<T>
    }

    /**
     * The server answers {code, msg, data}: code 200 reports success with data, any other code a
     * failure with that code and msg. Failures found here (no login, no connection, time-out,
     * exception) use code 0, with the reason only in the error text.
     */
    fun emit(
        event: String, data: Map<*, *>? = null, function: ((
            success: Boolean,
            data: Map<*, *>?,
            code: Int,
            error: String
        ) -> Unit)? = null
    ) {

        _YIMSDK.utils.log(
            "[emit_request]: \n\tevent: $event\n\tdata: ${_YIMSDK.utils.toJson(data ?: emptyMap<Any, Any>())}"
        )

        // This flag is shared by the timeout task, the ack listener and the three failure branches
        // here. Each of them calls function only if isFinish.finish() returns true.
        val isFinish = Ref.BooleanRef()

        try {

            // Not logged in ends the call before any timer is armed or anything is sent.
            if (!_YIMCore.userManager.isLogin()) {
                if (isFinish.finish()) {
                    _YIMSDK.utils.log("[emit_response_cancel]: \n\tevent: $event")
                    // Exceptions from the caller's function are swallowed, so they cannot reach
                    // the outer catch and produce a second report.
                    try {
                        function?.invoke(false, null, 0, "Please login first!")
                    } catch (e: Exception) {
                    }
                }
                return
            }

            // This second check passes true to isLogin. Failing it is reported as "has not
            // connected, try again later!", still with code 0.
            if (!_YIMCore.userManager.isLogin(true)) {
                if (isFinish.finish()) {
                    _YIMSDK.utils.log("[emit_response_cancel]: \n\tevent: $event")
                    try {
                        function?.invoke(false, null, 0, "has not connected, try again later!")
                    } catch (e: Exception) {
                    }
                }
                return
            }

            // emit timeout
            _YIMSDK.service.schedule(EmitTimeoutTask(isFinish, event, function), _YIMSDK.config.timeout.toLong())

            val content = mapOf(
                Pair("event", event),
                Pair("data", data),
            )

            // The request mirrors the inbound format: {"content": encode(JSON of {event, data})}.
            // It is serialized with fastjson rather than Gson. The ack listener, passed as the
            // last argument, handles the server's {code, msg, data} answer.
            socket?.emit(
                "client",
                JSONObject(
                    mapOf(
                        Pair(
                            "content",
                            _YIMSDK.utils.encode(
                                com.alibaba.fastjson.JSONObject.toJSONString(
                                    content
                                )
                            )
                        )
                    )
                ),
                EmitResponseListener(isFinish, event, function)
            )

        } catch (e: Exception) {
            // This covers exceptions thrown while encoding or sending. The answer is given only if
            // neither the timeout nor the ack has finished first.
            if (isFinish.finish()) {
                _YIMSDK.utils.log(
                    "[emit_request_exception]: \n\tevent: $event\n\terror: ${e.localizedMessage}"
                )
                try {
                    function?.invoke(false, null, 0, "Exception: ${e.localizedMessage}")
                } catch (e: Exception) {
                }
            }
            return
        }

    }

    /**
     * The method is synchronized on this instance, so events from the socket thread and the
     * loginFailed raised by the timeout timer never run interleaved.
     */
    @Synchronized
    fun handleEvent(event: String, data: Map<*, *>) {

        // Stores one message and reports it. A message with the same id as the one handled just
        // before is dropped. A message already in the table, or a failed count or insert, leads to
        // completion(false). Only P2P and Team messages are handled, and other conversation types
        // are ignored without calling completion.
        @Synchronized
        fun doMessage(message: YIMMessage, isSend: Boolean, completion: ((Boolean) -> Unit)? = null) {
            if (message.id == lastMessageId) return
            lastMessageId = message.id
            when (message.conversationType) {
                YIMEnum_ConversationType.P2P -> {
                    val condition = _YIMTable_Message_.messageIdProperty.equal(message.id)
                    // Counts stored rows with this messageId. The count is null when no box is
                    // available or the query throws, and both cases end with completion(false).
                    val count = try {
                        val box = messageBox()
                        if (box != null) {
                            val query = box.query(condition)?.build()
                            val result = query?.count()
                            query?.close()
                            result
                        } else {
                            null
                        }
                    } catch (e: Exception) {
                        _YIMSDK.utils.log("DB_c: " + e.localizedMessage)
                        null
                    }

                    if (count == null) {
                        completion?.invoke(false)
                        return
                    }

                    if (count > 0) {
                        completion?.invoke(false)
                        return
                    }

                    // put returns the new row id. Only an id above 0 counts as stored and goes on
                    // to update the conversation.
                    val entity = _YIMTable_Message(message)
                    val id = try {
                        messageBox()?.put(entity)
                    } catch (e: Exception) {
                        _YIMSDK.utils.log("DB_i: " + e.localizedMessage)
                        null
                    }

                    if (id != null && id > 0) {
                        // the conversation is named after the other side
                        val conversationID =
                            if (message.from == _YIMSDK.currentUser) message.to else message.from
                        // The unread count is raised only for messages from the other side whose
                        // state is Success_UnRead. A false result from the conversation update
                        // stops the listeners from being called.
                        if (!_YIMCore.conversationManager._updateLastMessage(
                                message.conversationType,
                                conversationID,
                                if (message.from != _YIMSDK.currentUser && message.messageState == YIMEnum_MessageState.Success_UnRead) _YIMEnum_ConversatypeUnRead.Plus else _YIMEnum_ConversatypeUnRead.Nothing
                            )
                        ) {
                            completion?.invoke(false)
                            return
                        }

                        // Live messages (isSend true) are posted to callback_message. Synced
                        // messages go to callback_message_sync directly on the current thread.
                        if (isSend) {
                            _YIMSDK.utils.post {
                                _YIMCore.listenerManager.callback_message?.invoke(listOf(message))
                            }
                        } else {
                            _YIMCore.listenerManager.callback_message_sync?.invoke(listOf(message))
                        }
                        completion?.invoke(true)
                        return
                    }
                    completion?.invoke(false)
                }

                // The Team branch works like P2P, but the conversation id is always message.to.
                // Any message from another member raises the unread count, whatever its state.
                YIMEnum_ConversationType.Team -> {
                    val condition = _YIMTable_Message_.messageIdProperty.equal(message.id)
                    val count = try {
                        val box = messageBox()
                        if (box != null) {
                            val query = box.query(condition)?.build()
                            val result = query?.count()
                            query?.close()
                            result
                        } else {
                            null
                        }
                    } catch (e: Exception) {
                        _YIMSDK.utils.log("DB_c: " + e.localizedMessage)
                        null
                    }

                    if (count == null) {
                        completion?.invoke(false)
                        return
                    }

                    if (count > 0) {
                        completion?.invoke(false)
                        return
                    }

                    val entity = _YIMTable_Message(message)
                    val id = try {
                        messageBox()?.put(entity)
                    } catch (e: Exception) {
                        _YIMSDK.utils.log("DB_i: " + e.localizedMessage)
                        null
                    }

                    if (id != null && id > 0) {
                        if (!_YIMCore.conversationManager._updateLastMessage(
                                message.conversationType,
                                message.to,
                                if (message.from != _YIMSDK.currentUser) _YIMEnum_ConversatypeUnRead.Plus else _YIMEnum_ConversatypeUnRead.Nothing
                            )
                        ) {
                            completion?.invoke(false)
                            return
                        }

                        if (isSend) {
                            _YIMSDK.utils.post {
                                _YIMCore.listenerManager.callback_message?.invoke(listOf(message))
                            }
                        } else {
                            _YIMCore.listenerManager.callback_message_sync?.invoke(listOf(message))
                        }
                        completion?.invoke(true)
                        return
                    }
                    completion?.invoke(false)
                }

                else -> {
                }
            }
        }

        // Events not listed here are ignored.
        when (event) {
            "loginSuccess" -> {

                // A repeated or late loginSuccess in the same attempt is ignored.
                if (loginDone) return
                loginDone = true

                // Both timers are cancelled before the heartbeat starts, so the login timeout
                // cannot fire after success and at most one heartbeat runs.
                heartbeatTimer?.cancel()
                heartbeatTimer = null

                loginTimeoutTimer?.cancel()
                loginTimeoutTimer = null

                // server heartbeat
                heartbeatTimer = _YIMSDK.service.schedule(object : TimerTask() {
                    // Runs every 5000 ms after a 5000 ms delay. When the link is down and no
                    // reconnect is running, the tick marks reconnecting, posts a log and a
                    // notifier, drops only the socket and calls connect(true) 1000 ms later. When
                    // the link is up again while reconnecting, the tick clears the flag,
                    // re-registers presence watching and posts the reconnected notifier.
                    override fun run() {
                        if (!_YIMCore.userManager.isLogin(true)) {
                            if (!reconnecting) {
                                reconnecting = true
                                _YIMSDK.utils.post {
                                    _YIMSDK.utils.log(
                                        "server offline, do reconnect"
                                    )
                                }
                                _YIMSDK.utils.post(ReconnectingStatusNotifier)
                                disposeConnection(true)
                                _YIMSDK.service.schedule(object : TimerTask() {
                                    override fun run() {
                                        connect(true)
                                    }
                                }, 1000)
                            }
                        } else {
                            if (reconnecting) {
                                reconnecting = false
                                resumeReconnectEvent()
                                _YIMSDK.utils.post {
                                    _YIMSDK.utils.log(
                                        "server online, reconnect success"
                                    )
                                }
                                _YIMSDK.utils.post(ReconnectedStatusNotifier)
                            }
                        }
                    }
                }, 5000, 5000)

                // Fetches the server's conversation list and reconciles it with the locally stored
                // one. Nothing happens when the request fails.
                emit("queryConversations") { ok, data, code, msg ->
                    if (ok) {
                        // Each entry is converted to JSON and back to become a YIMConversation. A
                        // missing or non-list value leaves conversations null.
                        val conversations =
                            (data?.get("conversations") as? List<*>)?.map {
                                Gson().fromJson(_YIMSDK.utils.toJson(it!!), YIMConversation::class.java)
                            }?.toMutableList()
                        // An empty or missing server list ends the sync with no delete, update or
                        // add callbacks.
                        if (conversations == null || conversations.isEmpty()) return@emit

                        _YIMCore.conversationManager.queryRecentConversation { _, result ->
                            val items = result?.get("conversations") as? MutableList<*> ?: mutableListOf<Any>()
                            val dbConversation = items.map { it as YIMConversation }
                            val dbConversations = dbConversation.map { it.conversationID }

                            // Replaces currentConversations with s and works out the changes
                            // against the local list. For example, local [A, B] and server [B, C]
                            // post delete [A], update [B] and add [C]. Each list is posted only if
                            // it is non-empty.
                            fun doCallback(s: MutableList<*>) {
                                _YIMSDK.currentConversations.clear()
                                _YIMSDK.currentConversations.addAll(s as MutableList<YIMConversation>)

                                val delIds = mutableListOf<String>()
                                dbConversation.forEach { dbItem ->
                                    var isExist = false
                                    s.forEach { item ->
                                        if (dbItem.conversationID == (item as YIMConversation).conversationID) {
                                            isExist = true
                                            // return@forEach leaves only the current lambda call.
                                            // The loop goes on, but isExist is already set, so the
                                            // result does not change.
                                            return@forEach
                                        }
                                    }
                                    if (!isExist) {
                                        delIds.add(dbItem.conversationID)
                                    }
                                }

                                if (delIds.isNotEmpty()) {
                                    _YIMSDK.utils.post {
                                        _YIMCore.listenerManager.callback_conversation_delete?.invoke(delIds)
                                    }
                                }

                                val updateIds = mutableListOf<String>()
                                val addIds = mutableListOf<String>()
                                s.forEach { item ->
                                    var isExist = false
                                    dbConversation.forEach { dbItem ->
                                        if ((item as YIMConversation).conversationID == dbItem.conversationID) {
                                            isExist = true
                                            return@forEach
                                        }
                                    }
                                    if (isExist) {
                                        updateIds.add((item as YIMConversation).conversationID)

                                    } else {
                                        addIds.add((item as YIMConversation).conversationID)
                                    }
                                }

                                if (updateIds.isNotEmpty()) {
                                    _YIMSDK.utils.post {
                                        _YIMCore.listenerManager.callback_conversation_update?.invoke(updateIds)
                                    }
                                }

                                if (addIds.isNotEmpty()) {
                                    _YIMSDK.utils.post {
                                        _YIMCore.listenerManager.callback_conversation_add?.invoke(addIds)
                                    }
                                }

                            }

                            // With no local conversations, everything on the server is reported as
                            // added at once, without saving through saveConversation.
                            if (dbConversations.isEmpty()) {
                                doCallback(conversations)
                                return@queryRecentConversation
                            }

                            if (dbConversations == conversations) return@queryRecentConversation
                            // Each server conversation whose lastMessageTime is 0 gets its time,
                            // text, type and unread count filled from the matching local entries.
                            // Each conversation is then saved on its own, and doCallback runs only
                            // when the save of the last index succeeds.
                            conversations.forEachIndexed { ii, i ->

                                val conversation = i as? YIMConversation

                                // Returns the highest unReadCount among local entries with this
                                // id, or 0 if there are none. For example, [2, 5, 3] sorts to [2,
                                // 3, 5], reverses to [5, 3, 2] and gives 5.
                                fun getMaxUnRead(): Int {

                                    val list = mutableListOf<Int>()
                                    dbConversation.forEach { item ->
                                        if (item.conversationID == conversation?.conversationID) {
                                            list.add(item.unReadCount)
                                        }
                                    }
                                    if (list.isEmpty()) return 0

                                    list.sort()
                                    // sort desc
                                    list.reverse()
                                    return list[0]
                                }

                                // Returns the largest lastMessageTime among matching local
                                // entries, or 0 if there are none.
                                fun getNewTime(): Long {

                                    var time = 0L

                                    dbConversation.forEach { item ->
                                        if (item.conversationID == conversation?.conversationID) {
                                            if (item.lastMessageTime >= time) {
                                                time = item.lastMessageTime
                                            }
                                        }
                                    }
                                    return time
                                }

                                // Scans every matching local entry, so the last one with non-empty
                                // text wins. A non-empty text on the server conversation then
                                // overrides it.
                                fun getNewText(): String {

                                    var lastMessageText = ""
                                    dbConversation.forEach { item ->
                                        if (item.conversationID == conversation?.conversationID) {
                                            if (item.lastMessageText.isNotEmpty()) {
                                                lastMessageText = item.lastMessageText
                                            }
                                            return@forEach
                                        }
                                    }

                                    // Server text takes precedence over any local text.
                                    if (conversation?.lastMessageText?.isNotEmpty() == true) {
                                        lastMessageText = conversation.lastMessageText
                                    }
                                    return lastMessageText
                                }

                                // When the local maximum unread count equals the server's, this
                                // returns the largest numeric lastMessageType among matching local
                                // entries. Otherwise it returns the server's type, or 0 if that is
                                // null. toInt throws on a non-numeric type.
                                fun getNewType(): Int {

                                    val num = getMaxUnRead()
                                    if (num == conversation?.unReadCount) {

                                        var type = 0
                                        dbConversation.forEach { item ->
                                            if (item.conversationID == conversation?.conversationID) {
                                                if (item.lastMessageType.isNotEmpty()) {
                                                    if (type <= item.lastMessageType.toInt()) {
                                                        type = item.lastMessageType.toInt()
                                                    }
                                                }
                                            }
                                        }
                                        return type

                                    } else {

                                        return conversation?.lastMessageType?.toInt() ?: 0

                                    }
                                }

                                // do update db
                                if (conversation?.lastMessageTime == 0L) {
                                    // getNewType calls getMaxUnRead itself, so the unread count
                                    // set below does not affect the type chosen here.
                                    conversation.lastMessageTime = getNewTime()
                                    conversation.lastMessageText = getNewText()
                                    conversation.lastMessageType = getNewType().toString()
                                    conversation.unReadCount = getMaxUnRead()
                                }
                                // Only a successful save of the last element triggers doCallback.
                                // The results of the other saves are not checked.
                                _YIMCore.messageManager.saveConversation(
                                    listOf(conversation!!),
                                    { ok, type, result, error ->
                                        if (ok) {
                                            if (ii == conversations.lastIndex) doCallback(conversations)
                                        }
                                    })
                            }
                        }
                    }

                }


                // The success result is posted before the stale-message cleanup and the user
                // parsing below run. A callback that a new login has set meanwhile stays.
                val answered = callback
                _YIMSDK.utils.post {
                    callback?.invoke(
                        YIMResult(
                            YIMEnum_LoginResult.Success,
                            "success"
                        )
                    )
                }
                _YIMSDK.utils.post {
                    if (callback === answered) setCallback(null)
                }

                // messages still sending from the last session are marked as failed
                val condition =
                    _YIMTable_Message_.messageStateProperty.equal(YIMEnum_MessageState.Sending.rawValue)
                // Rows left in Sending state by an earlier session are marked Fail, so they are
                // not reported as still sending.
                try {
                    val box = messageBox()
                    if (box != null) {
                        val list = try {
                            val query = box.query(condition)?.build()
                            // In ObjectBox find(offset, limit), a limit of 0 means no limit, so
                            // every matching row is returned.
                            val result = query?.find(0, 0)
                            query?.close()
                            result
                        } catch (e: Exception) {
                            _YIMSDK.utils.log("DB_q: " + e.localizedMessage)
                            null
                        }
                        if (list != null) {
                            // The state is set on every row first, and each row is then written
                            // back with its own put.
                            list.forEach { it.setMessageState(YIMEnum_MessageState.Fail) }
                            list.forEach { item ->
                                box.put(item)
                            }
                        }
                    }
                } catch (e: Exception) {
                    _YIMSDK.utils.log("DB_u: " + e.localizedMessage)
                }

                _YIMCore.conversationManager.queryRecentConversation { _, _ -> }
                // The user map is converted to JSON and back into YIMUser. data["user"]!! throws
                // if the server sent no user, which stops the OSS and push setup below.
                _YIMSDK.currentUserInfo =
                    Gson().fromJson(
                        _YIMSDK.utils.toJson(data["user"]!!),
                        YIMUser::class.java
                    )
                // A missing "oss" or "push" value passes null to configure. A value that is not a
                // map throws on the cast.
                _YIMSDK.oss.configure(data["oss"] as Map<*, *>?)
                _YIMSDK.push.configure(data["push"] as Map<*, *>?)
            }
            "loginFailed" -> {
                // This handles both a server-sent loginFailed and the local timeout, which passes
                // "time out". onLoginFailed keeps only the first outcome of the attempt.
                onLoginFailed(data["msg"].toString())
            }


            "kick" -> {
                // The user is logged out before the kick listener is posted with the raw event
                // data.
                _YIMCore.userManager.logout()
                _YIMSDK.utils.post {
                    _YIMCore.listenerManager.callback_kick?.invoke(data)
                }
            }

            "notification" -> {
                // The data map is cast unchecked and passed as is to the posted notification
                // callback.
                _YIMSDK.utils.post(NotificationCallback(data as Map<String, Any>))
            }

            "update_user" -> {
                _YIMSDK.currentUserInfo =
                    Gson().fromJson(
                        _YIMSDK.utils.toJson(data["user"]!!),
                        YIMUser::class.java
                    )
            }

            "event_online" -> {
                // The cast throws if "user" is missing or not a string. The online and offline
                // notifiers are posted to the main queue.
                val user = data["user"] as String
                _YIMSDK.utils.post(OnlineStatusNotifier(user))
            }

            "event_offline" -> {
                val user = data["user"] as String
                _YIMSDK.utils.post(OfflineStatusNotifier(user))
            }

            "broadcast" -> {
                _YIMSDK.utils.post(BroadcastCallback(data as Map<String, Any>))
            }


            "message" -> {

                // The messages are converted to JSON and back into table rows, then wrapped as
                // YIMMessage. data["messages"]!! throws if the list is absent.
                val messages = _YIMSDK.utils.toJson(data["messages"]!!)
                val items: MutableList<_YIMTable_Message> = Gson().fromJson(
                    messages,
                    object : TypeToken<MutableList<_YIMTable_Message>>() {}
                )
                // Each message is stored and reported as live. The done signal is posted once,
                // after the whole batch.
                items.map { YIMMessage(it) }.forEach {
                    // isSend is true here, so each stored message is posted to callback_message.
                    doMessage(
                        it,
                        true
                    )
                }

                // Posted once per batch, even if some messages were skipped as duplicates or
                // failed to store.
                _YIMSDK.utils.post(OnMessageRecentConversation)

            }


            "revoke", "revoke_sync" -> {
                // Both events are handled the same way.
                val messages = _YIMSDK.utils.toJson(data["messages"]!!)
                val items: List<YIMRevokeMessage> = Gson().fromJson(messages, RevokeMessageListToken())
                for (message in items) {
                    // If marking the revoke or updating the conversation fails, handleEvent
                    // returns at once. The remaining items in the batch are then skipped and none
                    // of their notifiers are posted.
                    if (!_YIMCore.messageManager._markConversationRevoke(
                            message.conversationType,
                            message.messageID
                        )
                    ) return
                    if (!_YIMCore.conversationManager._updateLastMessage(
                            message.conversationType,
                            message.conversationID
                        )
                    ) return

                    // Each revoked message posts its own conversation refresh and its own
                    // RevokeNotifier.
                    _YIMSDK.utils.post(OnRevokeRecentConversation)

                    _YIMSDK.utils.post(RevokeNotifier(message))
                }

            }


            "receipt_p2p" -> {

                // Each P2P conversation id is marked read with false as the third argument, and
                // its last message is refreshed. The first failure returns and skips the remaining
                // ids.
                for (id in data["conversationIDs"] as List<String>) {
                    if (!_YIMCore.messageManager._markConversationRead(
                            YIMEnum_ConversationType.P2P,
                            id,
                            false
                        )
                    ) return
                    if (!_YIMCore.conversationManager._updateLastMessage(
                            YIMEnum_ConversationType.P2P,
                            id
                        )
                    ) return
                    _YIMSDK.utils.post(OnP2PReceiptRecentConversation)

                    _YIMSDK.utils.post(P2PReceiptNotifier(id))
                }

            }

            "receipt_team" -> {

                // The Team receipt follows the same steps as P2P, using the Team conversation type
                // and the team notifiers.
                for (id in data["conversationIDs"] as List<String>) {
                    if (!_YIMCore.messageManager._markConversationRead(
                            YIMEnum_ConversationType.Team,
                            id,
                            false
                        )
                    ) return
                    if (!_YIMCore.conversationManager._updateLastMessage(
                            YIMEnum_ConversationType.Team,
                            id
                        )
                    ) return
                    _YIMSDK.utils.post(OnTeamReceiptRecentConversation)

                    _YIMSDK.utils.post(TeamReceiptNotifier(id))
                }

            }

            "message_sync" -> {

                val messages = _YIMSDK.utils.toJson(data["messages"]!!)
                val items: MutableList<_YIMTable_Message> = Gson().fromJson(
                    messages,
                    object : TypeToken<MutableList<_YIMTable_Message>>() {}
                )
                // isSend is false here, so callback_message_sync is called synchronously for each
                // stored message.
                items.map { YIMMessage(it) }.forEach {
                    doMessage(
                        it,
                        false
                    )
                }

                // Posted once after the whole synced batch.
                _YIMSDK.utils.post(OnMessageSyncRecentConversation)

            }

        }
    }

    fun isReconnecting(): Boolean {
        return reconnecting
    }

    /**
     * Changing this from outside changes the heartbeat's next choice. While it is true, a dead
     * link starts no new reconnect. While it is false, a live link skips the recovery steps.
     */
    internal fun setReconnecting(reconnecting: Boolean) {
        this.reconnecting = reconnecting
    }

}
