package com.privibex.core

import com.privibex.model._YIMSDK

class _YIMUserManager {

    /**
     * A user is set; with connected, the server's socket is connected too.
     */
    fun isLogin(connected: Boolean = false): Boolean =
        _YIMSDK.currentUser != null && (!connected || _YIMCore.server.getSocket()?.connected() == true)

    /**
     * Clears the current user, tears the connection down and closes that user's stores.
     */
    fun logout() {
        _YIMSDK.currentUser = null
        _YIMCore.server.disposeConnection(false)
        _YIMSDK.db.boxes.values.forEach { it.store.close() }
        _YIMSDK.db.boxes.clear()
    }
}
