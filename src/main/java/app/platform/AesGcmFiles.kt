package app.platform

import android.os.Handler
import android.os.Looper
import callbacks.PostResultRunnable
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.security.SecureRandom
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

// AES-GCM for in-memory blobs and files, both laid out as [12-byte IV][ciphertext || 16-byte tag].
// Plaintexts above 32 MiB (33554432 bytes) are rejected.
object AesGcmFiles {
    private const val TRANSFORMATION = "AES/GCM/NoPadding"
    val random = SecureRandom()
    /**
     * At most two jobs run at once; further submissions wait in the queue.
     */
    @JvmField
    val executor: ExecutorService = Executors.newFixedThreadPool(2, NamedThreadFactory(0))
    val mainHandler = Handler(Looper.getMainLooper())

    // Java callers call this finish; the block may be a TypedResult or a ChannelErrorReply.
    @JvmStatic
    @JvmName("finish")
    fun postResult(result: MethodChannel.Result, block: (MethodChannel.Result) -> Any?) {
        // Flutter results must be answered on the main thread, so replies from worker threads go
        // through mainHandler.
        mainHandler.post(PostResultRunnable(5, block, result))
    }

    @JvmStatic
    @Throws(BadPaddingException::class)
    fun decrypt(blob: ByteArray, key: ByteArray): ByteArray {
        // 28 is the 12-byte IV plus the 16-byte tag, which is also the size of an encrypted empty
        // input.
        require(blob.size >= 28) { "blob shorter than iv+tag" }
        // The cap counts the plaintext alone, so the IV and tag come on top of it.
        if (blob.size - 28 > 33554432L) throw CryptoException()
        val iv = blob.copyOfRange(0, 12)
        // doFinal checks the tag and throws AEADBadTagException on a mismatch, so no plaintext is
        // returned for a tampered blob.
        return newCipher(key, iv, encrypt = false).doFinal(blob, 12, blob.size - 12)
    }

    @JvmStatic
    fun encrypt(data: ByteArray, key: ByteArray): ByteArray {
        if (data.size > 33554432L) throw CryptoException()
        // Each call needs a fresh IV, because reusing an IV with the same key breaks GCM.
        val iv = ByteArray(12).also { random.nextBytes(it) }
        val cipher = newCipher(key, iv, encrypt = true)
        // getOutputSize includes the tag. For example, 100 input bytes give 12 + 116 = 128 output
        // bytes.
        val out = ByteArray(12 + cipher.getOutputSize(data.size))
        System.arraycopy(iv, 0, out, 0, 12)
        cipher.doFinal(data, 0, data.size, out, 12)
        return out
    }

    // Encrypt/decrypt inputPath -> outputPath in 64 KiB blocks. Output is written to a temp file
    // next to the target and renamed into place only after a successful doFinal; any failure
    // after the temp name is chosen deletes it.
    @JvmStatic
    @Throws(BadPaddingException::class)
    fun processFile(inputPath: String, outputPath: String, key: ByteArray, encrypt: Boolean) {
        val input = File(inputPath)
        require(input.isFile) { "input not a file" }
        // The cap applies to the plaintext, so an encrypted input may be 28 bytes (IV and tag)
        // longer.
        if (input.length() - (if (encrypt) 0 else 28) > 33554432L) {
            throw CryptoException()
        }
        val output = File(outputPath).absoluteFile
        val outParent = output.parentFile ?: throw java.io.IOException("output has no parent dir")
        outParent.mkdirs()
        // The temp file sits in the target's own directory so renameTo stays on one filesystem.
        // The nanoTime suffix keeps concurrent writes apart.
        val tmp = File(outParent, output.name + ".part-" + System.nanoTime())
        try {
            FileInputStream(input).use { fin ->
                FileOutputStream(tmp).use { fout ->
                    // Encrypt writes a fresh random IV first; decrypt reads it back from the file head.
                    val iv = ByteArray(12)
                    if (encrypt) {
                        random.nextBytes(iv)
                        fout.write(iv)
                    } else {
                        // a short read means the encrypted file is truncated
                        var off = 0
                        while (off < 12) {
                            val n = fin.read(iv, off, 12 - off)
                            if (n < 0) throw IllegalArgumentException("truncated encrypted file")
                            off += n
                        }
                    }
                    val cipher = newCipher(key, iv, encrypt)
                    val buf = ByteArray(65536)
                    while (true) {
                        val n = fin.read(buf)
                        // read returns -1 at end of stream. It returns 0 only for an empty buffer,
                        // which this one never is.
                        if (n <= 0) break
                        val part = cipher.update(buf, 0, n)
                        // update may return nothing, because GCM decryption can hold back output
                        // until the tag is verified.
                        if (part != null && part.isNotEmpty()) fout.write(part)
                    }
                    // doFinal appends the GCM tag when encrypting and throws on a tag mismatch
                    // when decrypting, before anything is renamed into place
                    val last = cipher.doFinal()
                    if (last != null && last.isNotEmpty()) fout.write(last)
                    fout.flush()
                    // The data is synced to disk before the rename, so a published file is always
                    // complete.
                    fout.fd.sync()
                }
            }
            if (!tmp.renameTo(output)) throw java.io.IOException("could not publish output")
        } catch (e: Throwable) {
            // This also runs on a tag mismatch, so no partly decrypted output is left behind.
            tmp.delete()
            throw e
        }
    }

    fun newCipher(key: ByteArray, iv: ByteArray, encrypt: Boolean): Cipher =
        Cipher.getInstance(TRANSFORMATION).apply {
            // A 128-bit tag matches the 16 bytes the layout reserves.
            init(
                if (encrypt) Cipher.ENCRYPT_MODE else Cipher.DECRYPT_MODE,
                SecretKeySpec(key, "AES"),
                GCMParameterSpec(128, iv),
            )
        }
}
