package app.ixlefen.platform

import android.app.Application
import android.media.MediaFormat
import androidx.test.core.app.ApplicationProvider
import app.ixlefen.core.Processor
import app.ixlefen.core.UiMessage
import app.ixlefen.core.Wav
import java.io.File
import java.nio.ByteBuffer
import kotlin.math.PI
import kotlin.math.sin
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaCodec

/** Sets the Robolectric device up as a phone would be, and small helpers for the platform tests. */
object Device {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    /** AndroidServices keeps one instance per process; each test has a new application. */
    fun services(): AndroidServices {
        AndroidServices::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        return AndroidServices.get(app)
    }

    /** The app-private recordings folder (no folder picked). */
    val folder: File get() = File(app.getExternalFilesDir(null), "Recordings")

    fun tone(seconds: Double, hz: Double = 300.0, rate: Int = 16_000, amp: Double = 0.3) =
        ShortArray((seconds * rate).toInt()) { (amp * 32767 * sin(2 * PI * hz * it / rate)).toInt().toShort() }

    fun wavBytes(samples: ShortArray, rate: Int = 16_000): ByteArray {
        val data = ByteArray(samples.size * 2)
        samples.forEachIndexed { i, s -> data[2 * i] = s.toByte(); data[2 * i + 1] = (s.toInt() shr 8).toByte() }
        return Wav.header(data.size.toLong(), rate) + data
    }

    fun pcm(file: File): ShortArray {
        val bytes = file.readBytes()
        return ShortArray((bytes.size - Wav.HEADER_SIZE) / 2) {
            ((bytes[44 + 2 * it].toInt() and 0xFF) or (bytes[45 + 2 * it].toInt() shl 8)).toShort()
        }
    }

    /** A microphone that hands out [samples] once, then stays silent; the latch opens when all are read. */
    fun microphone(samples: ShortArray): java.util.concurrent.CountDownLatch {
        val drained = java.util.concurrent.CountDownLatch(1)
        var next = 0
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                val n = minOf(sizeInShorts, samples.size - next)
                if (n <= 0) { drained.countDown(); Thread.sleep(5); return 0 }
                samples.copyInto(audioData, offsetInShorts, next, next + n)
                next += n
                return n
            }
        })
        return drained
    }

    /** An AAC "encoder" that passes the PCM through; the shadow muxer writes what it gets. */
    fun aacEncoder() {
        ShadowMediaCodec.addEncoder(
            MediaFormat.MIMETYPE_AUDIO_AAC,
            ShadowMediaCodec.CodecConfig(16 * 1024, 16 * 1024) { input: ByteBuffer, output: ByteBuffer -> output.put(input) },
        )
    }

    /** Waits for the running Processor job to end and gives its outcome. */
    fun outcome(): UiMessage = runBlocking {
        Processor.job.first { it == null }
        Processor.lastOutcome!!
    }
}
