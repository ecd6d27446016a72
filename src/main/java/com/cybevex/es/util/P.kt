/*
 * Debug-only console logger: p prints a message with a tag naming the calling class, method and
 * line, and prints nothing unless isDebug is true. An empty message becomes the EMPTY placeholder.
 * A message longer than MAX_LENGTH is split in half again and again until each piece fits, so
 * 20000 characters come out as four pieces of 5000.
 */
package com.cybevex.es.util

import android.text.TextUtils

/**
 * @Description:    打印工具类
 */
object P {

    var isDebug = false
    var customTagPrefix = "release"

    private val MAX_LENGTH = 8000
    private val EMPTY = "====>Empty<===="

    private fun generateTag(): String {
        // Frame 0 is generateTag and frame 1 is p, so frame 2 is the caller of p; for the halves
        // printed by the recursive calls, that caller is p itself.
        val caller = Throwable().stackTrace[2]
        var tag = "%s.%s(L:%d)"
        var callerClazzName = caller.className
        callerClazzName = callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1)
        tag = String.format(tag, callerClazzName, caller.methodName, caller.lineNumber)
        if (!TextUtils.isEmpty(customTagPrefix)) {
            tag = customTagPrefix + ":" + tag
        }
        return tag
    }

    fun p(content: String) {
        if (isDebug) {
            val tag = generateTag()

            var text: String = content
            if (TextUtils.isEmpty(text)) {
                text = EMPTY
            }

            if (text.length > MAX_LENGTH) {
                //返回字符串的一半数值
                val subStringOne = text.substring(0, text.length / 2)
                p(subStringOne)

                //返回字符串的剩余数值
                val subStringTwo = text.substring(text.length / 2, text.length)
                p(subStringTwo)

            } else {
                println(tag + ": " + text)
            }
        }
    }
}
