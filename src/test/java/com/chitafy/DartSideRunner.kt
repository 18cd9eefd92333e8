package com.chitafy

import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// The start: mvn test -Dtest=DartSideRunner -Dcalls=<call file>. One call a line:
// <channel> <method> [key=value ...]; hex:... is a byte[], true/false a Boolean; # starts a comment.
@RunWith(RobolectricTestRunner::class)
class DartSideRunner {
    @Test
    fun run() {
        val dart = DartSide()
        File(System.getProperty("calls")).forEachLine { line ->
            val words = line.substringBefore('#').trim().split(Regex("\\s+"))
            if (words.size < 2) return@forEachLine
            val args = words.drop(2).associate { word ->
                val value = word.substringAfter('=')
                word.substringBefore('=') to when {
                    value.startsWith("hex:") -> value.removePrefix("hex:").hexToBytes()
                    value == "true" || value == "false" -> value.toBoolean()
                    else -> value
                }
            }
            val reply = dart.call(words[0], words[1], args)
            println("${words[0]} ${words[1]} -> ${reply.text}")
            dart.hostPart(words[0], words[1], reply)?.let { println("  $it") }
        }
    }
}
