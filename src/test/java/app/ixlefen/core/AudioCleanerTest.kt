package app.ixlefen.core

import kotlin.math.PI
import kotlin.math.sin
import kotlin.math.sqrt
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AudioCleanerTest {
    private val inRate = 48_000

    /** Speech-like input: a loud and a quiet tone, each followed by a long near-silent pause. */
    private fun input(): ShortArray {
        val parts = listOf(3.0 to 0.0005, 1.0 to 0.5, 3.0 to 0.0005, 1.0 to 0.05, 3.0 to 0.0005)
        val out = ArrayList<Short>()
        var t = 0
        for ((seconds, amp) in parts) repeat((seconds * inRate).toInt()) {
            out += (amp * sin(2 * PI * 300 * t++ / inRate) * 32767).toInt().toShort()
        }
        return out.toShortArray()
    }

    private fun clean(options: CleanOptions, samples: ShortArray): Pair<AudioCleaner, ShortArray> {
        val out = ArrayList<Short>()
        val cleaner = AudioCleaner(inRate, options) { s, n -> for (i in 0 until n) out += s[i] }
        val bytes = ByteArray(samples.size * 2)
        samples.forEachIndexed { i, s -> bytes[2 * i] = s.toByte(); bytes[2 * i + 1] = (s.toInt() shr 8).toByte() }
        // Uneven chunks, as a decoder hands them over
        var off = 0
        while (off < bytes.size) {
            val n = minOf(7_777 * 2, bytes.size - off)
            cleaner.write(bytes.copyOfRange(off, off + n), n)
            off += n
        }
        cleaner.finish()
        return cleaner to out.toShortArray()
    }

    private fun rms(s: ShortArray, from: Int, to: Int): Double =
        sqrt((from until to).sumOf { s[it].toDouble() * s[it] } / (to - from)) / 32768

    @Test
    fun everyOptionOnResamplesShortensPausesSpeedsUpAndEvensTheVolume() {
        val options = CleanOptions(removeSilence = true, maxPauseMs = 500, reduceNoise = true, evenVolume = true, speed = 1.25f)
        val source = input()
        val (cleaner, out) = clean(options, source)

        assertEquals(16_000, cleaner.outputRate)
        assertEquals(source.size.toLong(), cleaner.samplesIn)
        assertEquals(out.size.toLong(), cleaner.samplesOut)
        // 11 s in; 2 s of tones plus pauses of at most about 0.5 s each, then 1.25x faster
        val seconds = out.size / 16_000.0
        assertTrue("output lasts $seconds s", seconds in 1.6..3.5)

        // The loud and the quiet tone come out at a similar level (10x apart before): compare the
        // median level of the 50 ms windows of each tone
        val windows = (0 until out.size / 800).map { rms(out, it * 800, (it + 1) * 800) }
        val voiced = windows.indices.filter { windows[it] > 0.005 }
        val split = voiced.zipWithNext().maxBy { (a, b) -> b - a }.second
        val (loud, quiet) = voiced.partition { it < split }.toList().map { part -> part.map { windows[it] }.sorted()[part.size / 2] }
        assertTrue("loud/quiet level ratio ${loud / quiet}", loud / quiet < 2.0)
    }

    @Test
    fun eachStageAloneDoesItsOwnJob() {
        val source = input()
        // Nothing on at 48 kHz: only the resampler runs, a third of the samples remain
        val (_, plain) = clean(CleanOptions(false, 500, false, false, 1f), source)
        assertEquals(source.size / 3.0, plain.size.toDouble(), 2.0)
        // Speed alone: exactly the input length divided by the speed
        val (_, fast) = clean(CleanOptions(false, 500, false, false, 2f), source)
        assertEquals(Math.round(plain.size / 2.0).toDouble(), fast.size.toDouble(), 1.0)
        // Pauses alone: three 3-second pauses each cut to at most about half a second
        val (_, short) = clean(CleanOptions(true, 500, false, false, 1f), source)
        val seconds = short.size / 16_000.0
        assertTrue("shortened to $seconds s", seconds in 2.5..4.5)
    }

    @Test
    fun atOrBelowTargetRateWithEveryOptionOffTheSamplesPassUntouched() {
        val samples = shortArrayOf(0, 1, -1, 32767, -32768, 1234)
        val out = ArrayList<Short>()
        val cleaner = AudioCleaner(16_000, CleanOptions(false, 500, false, false, 1f)) { s, n -> for (i in 0 until n) out += s[i] }
        val bytes = ByteArray(samples.size * 2 + 1) // an odd trailing byte is dropped
        samples.forEachIndexed { i, s -> bytes[2 * i] = s.toByte(); bytes[2 * i + 1] = (s.toInt() shr 8).toByte() }
        cleaner.write(bytes, bytes.size)
        cleaner.finish()
        // Scaled by 32767 / 32768 and rounded: only the extremes move
        assertArrayEquals(shortArrayOf(0, 1, -1, 32766, -32767, 1234), out.toShortArray())
        assertEquals(8_000, AudioCleaner.outputRate(8_000))
    }
}
