package com.privibex.core

import com.privibex.model.YIMEnum_EventOnline

class _YIMEventManager {

    // the users whose online changes are registered, registered again after a reconnect
    val _event_users = linkedSetOf<String>()

    var _event_onlineStatus: ((user: String, status: YIMEnum_EventOnline) -> Unit)? = null

    /**
     * Remembers the users and the handler, and asks the server to report those users' online
     * changes; completion gets whether the server accepted.
     */
    fun register_onlineStatus(
        users: List<String>,
        completion: ((Boolean) -> Unit)?,
        handler: (user: String, status: YIMEnum_EventOnline) -> Unit
    ) {
        _event_users.addAll(users)
        _event_onlineStatus = handler
        _YIMCore.server.emit("register_onlineStatus", mapOf(Pair("users", users))) { ok, _, _, _ ->
            completion?.invoke(ok)
        }
    }
}
