/*
 * Wraps Android logging so each line is tagged with the calling class, method and line number read
 * from the current stack trace. Long messages are split into chunks, and Firebase Analytics events
 * are also sent. Two flags shape every call: debugEnabled gates the d variants only, and
 * minifyEnabled decides whether a caller's tag is added to the message. Both flags start false
 * until setDebug and setIsMinifyEnabled are called. Messages pass from a public method through the
 * private log splitter into a LogCallBack that picks the Log level.
 */
package com.belnofen.core.util

import android.os.Bundle
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import kotlin.jvm.JvmStatic

object LogUtilK {
    private var debugEnabled = false
    private var minifyEnabled = false
    private const val MAX_LOG_LENGTH = 3000

    /**
     * Logs only the caller's location with no message text.
     */
    fun d() {
        if (debugEnabled) {
            Log.d(className, methodName)
        }
    }

    /**
     * Unlike the d variants, this runs whatever debugEnabled is set to.
     */
    fun e(tag: String, message: String) {
        var msg = message
        if (minifyEnabled) {
            msg = "[${tag}] $msg"
        }

        // Read here, directly inside the public method, so the stack frame it inspects is this
        // method's caller.
        val clsName = className

        log(clsName, "$methodName$msg", object : LogCallBack {
            override fun log(className: String?, message: String?) {
                Log.e(className, message!!)
            }
        })
    }

    fun i() {
        if (debugEnabled) {
            Log.i(className, methodName)
        }
    }

    fun logEvent() {
        val bundle = Bundle().apply {
            putString("class_name", classNameNoTag.lowercase())
            putString("method_name", methodName.lowercase())
        }
        Firebase.analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }

    private val className: String
        get() {
            val ste = Thread.currentThread().stackTrace
            // Frame 4 is taken at a fixed depth. Calling these getters from one extra helper level
            // would shift which class and method are reported.
            val clsName = ste[4].className
            // If the name has no dot, lastIndexOf returns -1 and substring(0) keeps the whole
            // name.
            val idx = clsName.lastIndexOf(".")
            val simpleClassName = clsName.substring(idx + 1)
            return if (minifyEnabled) "[OLog][$simpleClassName]" else "[OLog][$simpleClassName]"
        }

    private val classNameNoTag: String
        get() {
            val clsName = Thread.currentThread().stackTrace[4].className
            val idx = clsName.lastIndexOf(".")

            val simpleClassName = clsName.substring(idx + 1)
            return simpleClassName
        }

    private val methodName: String
        get() {
            val ste = Thread.currentThread().stackTrace
            val method = ste[4].methodName
            val lineNumber = ste[4].lineNumber
            return "[$method][$lineNumber]"
        }

    interface LogCallBack {
        fun log(className: String?, message: String?)
    }

    fun setCurrentScreen(screenName: String, screenClass: String) {
        Firebase.analytics.logEvent(
            FirebaseAnalytics.Event.SCREEN_VIEW,
            Bundle().apply {
                putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
                putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass)
            }
        )
    }

    /**
     * Short messages skip the splitter. Longer ones go through log, which repeats the same 4000
     * check.
     */
    fun d(message: String) {
        if (debugEnabled) {
            if (message.length < 4000) {
                Log.d(className, methodName + message)
                return
            }
            log(className, methodName + message, object : LogCallBack {
                override fun log(className: String?, message: String?) {
                    Log.d(className, message!!)
                }
            })
        }
    }

    /**
     * Logs even when debugEnabled is false.
     */
    fun i(message: String) {
        if (message.length < 4000) {
            Log.i(className, methodName + message)
            return
        }
        log(className, methodName + message, object : LogCallBack {
            override fun log(className: String?, message: String?) {
                Log.i(className, message!!)
            }
        })
    }

    @JvmStatic
    fun e(message: String) {
        if (message.length < 4000) {
            Log.e(className, methodName + message)
            return
        }
        log(className, methodName + message, object : LogCallBack {
            override fun log(className: String?, message: String?) {
                Log.e(className, message!!)
            }
        })
    }

    /**
     * Uses the custom event name "log_event" and attaches the free text alongside the caller's
     * class and method.
     */
    fun logEvent(text: String) {
        val bundle = Bundle().apply {
            putString("class_name", classNameNoTag.lowercase())
            putString("method_name", methodName.lowercase())
            putString("text", text)
        }
        Firebase.analytics.logEvent("log_event", bundle)
    }

    // Messages shorter than 4000 chars go out whole, longer ones in MAX_LOG_LENGTH chunks
    private fun log(className: String, message: String?, callback: LogCallBack) {
        // A null message still produces one log call, with an empty string.
        if (message == null) {
            callback.log(className, "")
            return
        }

        var i = 0
        if (message.length < 4000) {
            callback.log(className, message)
        } else {
            // For a 7000-character message, count is 7000 / 3000 = 2. The loop emits 0–3000,
            // 3000–6000, and then 6000–7000, because the third end would be 9000, which is past
            // the length.
            val count = message.length / MAX_LOG_LENGTH
            while (i <= count) {
                val max = MAX_LOG_LENGTH * (i + 1)
                // The last chunk is cut at the message length so substring never reads past the
                // end.
                if (max > message.length) {
                    callback.log(
                        className,
                        message.substring(MAX_LOG_LENGTH * i, message.length)
                    )
                } else {
                    callback.log(
                        className,
                        message.substring(MAX_LOG_LENGTH * i, MAX_LOG_LENGTH * (i + 1))
                    )
                }
                i++
            }
        }

    }

    /**
     * Same flow as e(tag, message) at info level. It is not gated by debugEnabled.
     */
    fun i(tag: String, message: String) {
        var msg = message
        if (minifyEnabled) {
            msg = "[$tag] $msg"
        }

        val clsName = className

        log(clsName, methodName + msg, object : LogCallBack {
            override fun log(className: String?, message: String?) {
                Log.i(className, message!!)
            }
        })
    }

    fun setDebug(isDebug: Boolean) {
        debugEnabled = isDebug
    }

    fun setIsMinifyEnabled(isMinifyEnabled: Boolean) {
        minifyEnabled = isMinifyEnabled
    }

    /**
     * The tag prefix is built before the debug check, but nothing is logged unless debugEnabled is
     * true.
     */
    fun d(tag: String, message: String) {
        var msg = message
        if (minifyEnabled) {
            msg = "[${tag}] $msg"
        }

        if (debugEnabled) {
            val clsName = className
            log(clsName, "$methodName$msg", object : LogCallBack {
                override fun log(className: String?, message: String?) {
                    Log.d(className, message!!)
                }
            })
        }
    }
}
