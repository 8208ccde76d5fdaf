package com.privibex.model

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.gson.Gson
import io.objectbox.Box
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Timer
import java.util.TimerTask

/**
 * The SDK's shared state. The caller sets context, option and config.serverUrl before login.
 */
object _YIMSDK {

    class Config {
        // ms, for the login, each emit and the socket's own connect
        var timeout = 10000
        var version = 1
        var serverUrl = ""
        var debug = false
    }

    class Option(val appKey: String)

    /**
     * Keeps the settings that the server hands over at login.
     */
    class Settings {
        var settings: Map<*, *>? = null
            private set

        fun configure(settings: Map<*, *>?) {
            this.settings = settings
        }
    }

    object Service {
        /**
         * Runs task once after delay on a timer of its own; the timer ends with the task.
         */
        fun schedule(task: TimerTask, delay: Long): Timer {
            val timer = Timer(true)
            timer.schedule(object : TimerTask() {
                override fun run() {
                    try {
                        task.run()
                    } finally {
                        timer.cancel()
                    }
                }
            }, delay)
            return timer
        }

        fun schedule(task: TimerTask, delay: Long, period: Long): Timer {
            val timer = Timer(true)
            timer.schedule(task, delay, period)
            return timer
        }
    }

    object Db {
        // the opened boxes of the current user, by table name
        val boxes = mutableMapOf<String, Box<*>>()
    }

    object Utils {
        private val handler by lazy { Handler(Looper.getMainLooper()) }
        private val gson = Gson()

        fun log(message: String) {
            Log.d("YIM", message)
        }

        fun post(block: () -> Unit) {
            handler.post(block)
        }

        fun toJson(value: Any): String = gson.toJson(value)

        /**
         * Turns a JSONObject into a Map, nested objects and arrays included.
         */
        fun jsonToMap(json: JSONObject?): Map<String, Any?>? {
            json ?: return null
            return json.keys().asSequence().associateWith { fromJson(json.get(it)) }
        }

        private fun fromJson(value: Any?): Any? = when (value) {
            is JSONObject -> jsonToMap(value)
            is JSONArray -> (0 until value.length()).map { fromJson(value.get(it)) }
            JSONObject.NULL -> null
            else -> value
        }

        // the socket protocol's text encoding: URL encoding in UTF-8
        fun encode(text: String): String = URLEncoder.encode(text, "UTF-8")

        fun decode(text: String): String = URLDecoder.decode(text, "UTF-8")
    }

    val config = Config()
    var option: Option? = null
    var context: Context? = null

    var currentUser: String? = null
    var currentUserInfo: YIMUser? = null
    val currentConversations = mutableListOf<YIMConversation>()

    val service = Service
    val db = Db
    val utils = Utils
    val oss = Settings()
    val push = Settings()
}
