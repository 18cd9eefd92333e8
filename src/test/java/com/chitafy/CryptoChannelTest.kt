/*
 * Drives the app/crypto channel end to end through DartSide with a fixed key. Byte blobs and files
 * must be laid out as a 12-byte IV, then the ciphertext, then a 16-byte GCM tag. Decryption must
 * accept a blob built with the plain JDK cipher, and a 32 MiB plaintext must still round-trip.
 * Tampered input, bad arguments, unknown methods and oversize files must give the expected
 * replies.
 */
package com.chitafy

import java.io.File
import java.io.RandomAccessFile
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.experimental.xor
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CryptoChannelTest {
    @get:Rule val tmp = TemporaryFolder()
    private val dart = DartSide()
    /**
     * The key holds the bytes 0 to 31; 32 bytes selects AES-256.
     */
    private val key = ByteArray(32) { it.toByte() }

    /**
     * Every call carries the key, and the extra pairs are added after it, so a later "key" pair
     * would replace it because mapOf keeps the last value.
     */
    private fun crypto(method: String, vararg args: Pair<String, Any?>) =
        dart.call("app/crypto", method, mapOf("key" to key, *args))

    private fun files(): Triple<File, File, File> {
        val plain = tmp.newFile("plain.bin").apply { writeBytes(ByteArray(200_000) { (it % 251).toByte() }) }
        // The out folder does not exist yet, so encryptFileToPath has to create it; the AUTH_TAG
        // test later expects out to be listed in the root.
        val encrypted = File(tmp.root, "out/enc.bin")
        assertEquals("success null", crypto("encryptFileToPath", "inPath" to plain.path, "outPath" to encrypted.path).text)
        return Triple(plain, encrypted, File(tmp.root, "dec.bin"))
    }

    @Test
    fun bytesRoundTrip() {
        val blob = crypto("encryptBytes", "bytes" to "hello".toByteArray()).value as ByteArray
        // The blob is 12 bytes of IV, 5 bytes of ciphertext and 16 bytes of tag, which makes 33.
        assertEquals(12 + 5 + 16, blob.size)
        assertEquals("hello", String(crypto("decryptBytes", "bytes" to blob).value as ByteArray))
        val iv = ByteArray(12) { 7 }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, iv))
        // The IV is prepended by hand, in the layout decryptBytes reads, so the test proves
        // interoperability with the standard cipher.
        val outside = iv + cipher.doFinal("made outside".toByteArray())
        assertEquals("made outside", String(crypto("decryptBytes", "bytes" to outside).value as ByteArray))
    }

    @Test
    fun fileRoundTrip() {
        val (plain, encrypted, decrypted) = files()
        // A file carries the same 28 bytes of overhead, 12 + 16.
        assertEquals(200_000L + 28, encrypted.length())
        assertEquals("success null", crypto("decryptFileToPath", "inPath" to encrypted.path, "outPath" to decrypted.path).text)
        assertArrayEquals(plain.readBytes(), decrypted.readBytes())
    }

    @Test
    fun plaintextAtTheCapDecryptsBack() {
        // 33,554,432 bytes is exactly 32 MiB, the cap; CryptoException is thrown only above it, so
        // this size must still succeed for bytes and files.
        val data = ByteArray(33554432) { it.toByte() }
        val blob = crypto("encryptBytes", "bytes" to data).value as ByteArray
        assertArrayEquals(data, crypto("decryptBytes", "bytes" to blob).value as ByteArray)
        val plain = tmp.newFile("cap.bin").apply { writeBytes(data) }
        val encrypted = File(tmp.root, "cap.enc")
        val decrypted = File(tmp.root, "cap.dec")
        crypto("encryptFileToPath", "inPath" to plain.path, "outPath" to encrypted.path)
        assertEquals("success null", crypto("decryptFileToPath", "inPath" to encrypted.path, "outPath" to decrypted.path).text)
        assertArrayEquals(data, decrypted.readBytes())
    }

    @Test
    fun changedByteRepliesAuthTagAndLeavesNoOutput() {
        val blob = crypto("encryptBytes", "bytes" to ByteArray(40)).value as ByteArray
        // The blob is 12 + 40 + 16 bytes long, so byte 20 lies inside the ciphertext, and flipping
        // one bit must make the tag check fail.
        blob[20] = blob[20] xor 1
        assertEquals("AUTH_TAG", crypto("decryptBytes", "bytes" to blob).code)
        val (_, encrypted, decrypted) = files()
        // Byte 100 lies in the file's ciphertext, past the 12-byte IV.
        encrypted.writeBytes(encrypted.readBytes().also { it[100] = it[100] xor 1 })
        assertEquals("AUTH_TAG", crypto("decryptFileToPath", "inPath" to encrypted.path, "outPath" to decrypted.path).code)
        assertFalse(decrypted.exists())
        // The root holds only out and plain.bin, so a failed decrypt leaves neither dec.bin nor
        // any partial file beside it.
        assertEquals(listOf("out", "plain.bin"), tmp.root.list()!!.sorted())
    }

    @Test
    fun badCallsReplyErrorOrNotImplemented() {
        // The bytes argument is missing and reaches CryptoTask as null.
        assertEquals("CRYPTO_ERROR", crypto("encryptBytes").code)
        assertEquals("CRYPTO_ERROR", crypto("encryptFileToPath", "inPath" to " ", "outPath" to "out.bin").code)
        // A 7-byte key is not a valid AES key length (16, 24 or 32 bytes).
        assertEquals("CRYPTO_ERROR", dart.call("app/crypto", "encryptBytes", mapOf("key" to ByteArray(7), "bytes" to ByteArray(1))).code)
        assertEquals("notImplemented", crypto("rotateKey").text)
        val large = tmp.newFile("large.bin")
        // setLength makes a file one byte over the cap without writing 32 MiB of data.
        RandomAccessFile(large, "rw").use { it.setLength(33554433L) }
        assertEquals("UNSUPPORTED", crypto("encryptFileToPath", "inPath" to large.path, "outPath" to large.path + ".enc").code)
    }
}
