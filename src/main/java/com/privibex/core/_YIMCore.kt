package com.privibex.core

import com.privibex.utils._YIMServer

/**
 * Holds the one server connection and the managers that work on it.
 */
object _YIMCore {
    val server = _YIMServer()
    val userManager = _YIMUserManager()
    val eventManager = _YIMEventManager()
    val listenerManager = _YIMListenerManager()
    val messageManager = _YIMMessageManager()
    val conversationManager = _YIMConversationManager()
}
