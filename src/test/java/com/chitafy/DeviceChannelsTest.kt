/*
 * Calls each of the five PlatformMethodHandler channels through DartSide and checks each reply.
 * Where Android itself acts, the test also checks what hostPart reads back from the window flags,
 * the Downloads store or the transfer service.
 */
package com.chitafy

import android.provider.Settings
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceChannelsTest {
    @get:Rule val tmp = TemporaryFolder()
    private val dart = DartSide()

    @Test
    fun androidId() {
        // Robolectric starts with no ANDROID_ID, so the reply is success with null; once the
        // secure setting is written, the same call returns it.
        assertEquals("success null", dart.call("app/os_auth", "getAndroidId").text)
        Settings.Secure.putString(dart.activity.contentResolver, Settings.Secure.ANDROID_ID, "a1b2")
        assertEquals("a1b2", dart.call("app/os_auth", "getAndroidId").value)
    }

    @Test
    fun flagSecure() {
        // The cases run true, false, true, then no argument. This checks that the flag can be
        // added again after being cleared, and that a missing enabled clears it. Every call
        // replies true.
        for ((args, set) in listOf(mapOf("enabled" to true) to true, mapOf("enabled" to false) to false,
                mapOf("enabled" to true) to true, emptyMap<String, Any?>() to false)) {
            val reply = dart.call("app/window", "setFlagSecure", args)
            assertEquals(true, reply.value)
            assertEquals("FLAG_SECURE $set", dart.hostPart("app/window", "setFlagSecure", reply))
        }
    }

    @Test
    fun saveImageToDownloads() {
        for ((name, mimeType) in listOf("a.png" to "image/png", "b.jpg" to "image/jpeg")) {
            val bytes = name.toByteArray()
            val args = mapOf("bytes" to bytes, "fileName" to name, "mimeType" to mimeType)
            assertEquals(true, dart.call("app/gallery", "saveImageToDownloads", args).value)
            // lastDownload reads the newest Downloads row, so each save must add a row whose
            // display name and file bytes match what was sent.
            val (savedName, file) = dart.lastDownload()
            assertEquals(name, savedName)
            assertArrayEquals(bytes, file.readBytes())
        }
        // A missing fileName or a missing bytes argument gives invalid_args rather than a save.
        assertEquals("invalid_args", dart.call("app/gallery", "saveImageToDownloads", mapOf("bytes" to ByteArray(1))).code)
        assertEquals("invalid_args", dart.call("app/gallery", "saveImageToDownloads", mapOf("fileName" to "c.png")).code)
    }

    @Test
    fun extract() {
        val text = tmp.newFile("a.txt").apply { writeText("plain words") }
        val html = tmp.newFile("b.html").apply { writeText("<html><body><p>Hello <b>page</b></p></body></html>") }
        // trim removes surrounding whitespace from Tika's output, so only the text itself is
        // compared.
        assertEquals("plain words", (dart.call("app/extract", "extract", mapOf("path" to text.path)).value as String).trim())
        // The HTML markup is dropped, and the text inside the bold tag stays in its place.
        assertEquals("Hello page", (dart.call("app/extract", "extract", mapOf("path" to html.path)).value as String).trim())
        // A blank path replies success with null, not extract_failed.
        assertEquals("success null", dart.call("app/extract", "extract", mapOf("path" to " ")).text)
        // A file that does not exist makes Tika throw, which ExtractionRunnable turns into
        // extract_failed.
        assertEquals("extract_failed", dart.call("app/extract", "extract", mapOf("path" to tmp.root.path + "/none.txt")).code)
    }

    @Test
    fun transferStartAndStop() {
        val start = dart.call("app/transfer", "start", mapOf("title" to "Uploading", "body" to "3 files"))
        assertEquals(true, start.value)
        // hostPart runs the intent that the handler started through a real service instance and
        // reads back its foreground notification.
        assertEquals("foreground notification: Uploading / 3 files", dart.hostPart("app/transfer", "start", start))
        val stop = dart.call("app/transfer", "stop")
        assertEquals(true, stop.value)
        // After stop, the service has stopped itself, so DartSide drops its controller and the
        // next start builds a fresh service.
        assertEquals("service stopped, foreground left: true", dart.hostPart("app/transfer", "stop", stop))
        assertNull(dart.service)
        val plain = dart.call("app/transfer", "start")
        assertEquals("foreground notification: Example App / ", dart.hostPart("app/transfer", "start", plain))
    }

    @Test
    fun otherMethodsReplyNotImplemented() {
        // The channels are listed in MainActivity's registration order; each handler must reply
        // notImplemented to a method it does not know.
        for (channel in listOf("app/os_auth", "app/window", "app/gallery", "app/extract", "app/transfer")) {
            assertEquals("notImplemented", dart.call(channel, "other").text)
        }
        // No service was started for this call, so hostPart has nothing to report.
        assertNull(dart.hostPart("app/transfer", "other", DartSide.Reply()))
    }
}
