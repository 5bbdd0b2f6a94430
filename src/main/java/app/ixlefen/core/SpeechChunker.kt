/*
 * Splits a sample stream into segments near a fixed length. add copies input into one reusable
 * buffer and calls cut once it holds at least the target; cut emits everything up to the middle of
 * the quietest frame before the target and moves the rest to the front, and finish flushes the
 * remainder. emit always receives a fresh copy.
 */
package app.ixlefen.core

import kotlin.math.abs
import kotlin.math.sqrt

/**
 * Slices a continuous stream of samples into segments of roughly
 * [targetSeconds]: the cut is placed at the quietest frame shortly before the
 * target length, so segments break inside pauses and nothing is ever skipped.
 */
class SpeechChunker(
    private val rate: Int = 16000,
    targetSeconds: Int = 240,
    /** How far before the target length the cut may be placed, looking for silence. */
    searchSeconds: Int = 20,
    private val emit: (FloatArray) -> Unit,
) {
    private val target = targetSeconds * rate
    /**
     * Capped at half the target, so the search window always starts in the buffer's second half;
     * with defaults it is 20 × 16000 = 320000 samples.
     */
    private val search = (searchSeconds * rate).coerceAtMost(target / 2)
    private val frame = rate / 10 // 100 ms analysis window

    private var buffer = FloatArray(target + rate * 4) // room beyond the target length
    private var filled = 0

    fun add(samples: FloatArray, offset: Int = 0, count: Int = samples.size) {
        var read = offset
        var remaining = count
        while (remaining > 0) {
            val room = buffer.size - filled
            // Copies only what fits. Because the buffer is larger than the target, a full buffer
            // always triggers cut, which frees room for the next pass.
            val n = minOf(remaining, room)
            samples.copyInto(buffer, filled, read, read + n)
            filled += n
            read += n
            remaining -= n
            if (filled >= target) {
                cut()
            }
        }
    }

    fun finish() {
        if (filled > 0) {
            emit(buffer.copyOf(filled))
            filled = 0
        }
    }

    /**
     * With defaults, target is 3840000 and frame 1600, so 200 frames from 3520000 are scanned; the
     * strict < keeps the earliest of equally quiet frames.
     */
    private fun cut() {
        val from = target - search
        var bestStart = target
        var bestEnergy = Double.MAX_VALUE
        var start = from
        while (start + frame <= target) {
            var energy = 0.0
            for (i in start until start + frame) {
                val v = buffer[i]
                energy += v * v
            }
            if (energy < bestEnergy) {
                bestEnergy = energy
                bestStart = start + frame / 2
            }
            start += frame
        }

        emit(buffer.copyOf(bestStart))

        val tail = filled - bestStart
        // The samples after the cut start the next segment, so no sample is dropped.
        buffer.copyInto(buffer, 0, bestStart, filled)
        filled = tail
    }

    companion object {
        /**
         * Conservative silence gate: a segment is silent only when its RMS and
         * peak stay far below real speech (≈ -56 dBFS), so quiet speech still passes.
         */
        fun isSilent(samples: FloatArray): Boolean {
            // An empty segment counts as silent.
            if (samples.isEmpty()) return true
            var energy = 0.0
            var peak = 0f
            for (v in samples) {
                energy += v * v
                peak = maxOf(peak, abs(v))
            }
            val rms = sqrt(energy / samples.size)
            return rms < 0.0015 && peak < 0.02f
        }
    }
}
