/*
 * Cuts incoming samples into 10 ms frames (rate/100 samples), classifies each as speech or silence
 * against an adaptive noise floor, and passes them on with long silences shortened. The first 300
 * frames are buffered to seed the floor estimate. After that, classify routes every frame to
 * speech or silence. A pause keeps its head and tail and drops the middle, fading both sides of
 * the splice. flush must be called to release held frames.
 */
package app.ixlefen.core

import kotlin.collections.ArrayDeque
import kotlin.math.max
import kotlin.math.min

/**
 * "Shorter pauses": collapses long silences to a capped length.
 */
class PauseShortener(rate: Int, maxPauseMs: Int) : Stage() {
    private val frameLen = max(1, rate / 100)
    /**
     * Head and tail each keep maxPauseMs/20 frames, so a pause keeps about maxPauseMs in total:
     * 1000 gives 50 + 50 frames of 10 ms.
     */
    private val headFrames = max(1, maxPauseMs / 20)
    private val tailFrames = max(1, maxPauseMs / 20)

    private val pool = ArrayDeque<FloatArray>()

    private fun obtain(): FloatArray = pool.removeLastOrNull() ?: FloatArray(frameLen)

    private fun recycle(frame: FloatArray) {
        if (pool.size < 64) pool.addLast(frame)
    }

    private var fill = 0
    private var current = FloatArray(frameLen)

    /**
     * Fills current to frameLen samples, hands the full array on and starts a fresh one; a partial
     * frame carries over to the next call.
     */
    override fun process(buf: FloatArray, off: Int, len: Int) {
        var pos = 0
        while (pos < len) {
            val take = min(frameLen - fill, len - pos)
            buf.copyInto(current, fill, off + pos, off + pos + take)
            fill += take
            pos += take
            if (fill == frameLen) {
                val frame = current
                current = obtain()
                fill = 0
                accept(frame)
            }
        }
    }

    private val warmupFrames = 300
    private var warmedUp = false
    private val warmup = ArrayDeque<FloatArray>()

    private val tail = ArrayDeque<FloatArray>()
    private var silentRun = 0
    private var sinceVoice = (1 shl 30) - 1
    /**
     * One-frame delay: the newest kept frame waits here so a cut can still fade it out before it
     * is emitted.
     */
    private var pending: FloatArray? = null
    private var cut = false

    /**
     * The slow floor is the minimum over the open 50-frame sub-window and six finished ones, about
     * 3.5 s.
     */
    private val framesPerSub = 50
    private val subCount = 6
    private var subMin = Float.MAX_VALUE
    private var framesInSub = 0
    private var recentIndex = 0
    private val history = FloatArray(subCount) { Float.MAX_VALUE }
    private val recent = DoubleArray(3)

    private fun accept(frame: FloatArray) {
        if (warmedUp) {
            classify(frame)
            return
        }
        warmup.addLast(frame)
        if (warmup.size >= warmupFrames) endWarmup()
    }

    private fun endWarmup() {
        warmedUp = true
        if (warmup.isEmpty()) return
        val levels = warmup.map { levelDb(it) }.sorted()
        // 10th-percentile level of the warmup frames: with 300 frames this is index 30.
        val floor = levels[levels.size / 10]
        java.util.Arrays.fill(history, floor)
        while (warmup.isNotEmpty()) classify(warmup.removeFirst())
    }

    private fun classify(frame: FloatArray) {
        recent[recentIndex] = power(frame)
        recentIndex = (recentIndex + 1) % recent.size
        val avg = recent.average()
        val shortLevel = 10.0 * kotlin.math.log10(avg + 1e-12)

        val shortF = shortLevel.toFloat()
        if (shortF < subMin) subMin = shortF
        var slow = subMin
        for (v in history) if (v < slow) slow = v
        framesInSub++
        if (framesInSub == framesPerSub) {
            history[historyCursor] = subMin
            historyCursor = (historyCursor + 1) % subCount
            subMin = Float.MAX_VALUE
            framesInSub = 0
        }
        val noiseFloor = max(slow, -80f)
        // Threshold is 10 dB above the floor, held to -60..-22 dB: a floor of -50 gives -40, and a
        // floor of -75 gives -60.
        val threshold = (noiseFloor + MARGIN_DB).coerceIn(-60f, -22f)

        sinceVoice = if (shortF > threshold) 0 else sinceVoice + 1

        // Up to 15 frames after the last loud frame still count as speech.
        if (sinceVoice <= HANGOVER_FRAMES) speech(frame) else silence(frame)
    }

    private var historyCursor = 0
    private fun speech(frame: FloatArray) {
        pending?.let(::emit)
        if (tail.isNotEmpty()) {
            if (cut) fadeIn(tail.first())
            for (f in tail) emit(f)
            tail.clear()
        }
        pending = frame
        silentRun = 0
        cut = false
    }

    /**
     * The first headFrames silent frames pass through. Later ones fill tail, a window of the
     * newest tailFrames frames. On the first overflow the held last head frame is faded out once.
     */
    private fun silence(frame: FloatArray) {
        silentRun++
        if (silentRun <= headFrames) {
            pending?.let(::emit)
            pending = frame
            return
        }
        tail.addLast(frame)
        if (tail.size > tailFrames) {
            val dropped = tail.removeFirst()
            recycle(dropped)
            if (!cut) {
                pending?.let(::fadeOut)
                cut = true
            }
        }
    }

    /**
     * Releases the pending frame and a partial frame as-is. Tail is emitted only if no cut
     * happened; after a cut the trailing silence is discarded.
     */
    override fun flush() {
        if (!warmedUp) endWarmup()
        pending?.let(::emit)
        pending = null
        if (!cut) {
            for (f in tail) emit(f)
        }
        tail.clear()
        if (fill > 0) {
            out.accept(current, 0, fill)
        }
        fill = 0
    }

    private fun emit(frame: FloatArray) {
        out.accept(frame, 0, frame.size)
        recycle(frame)
    }

    private fun power(frame: FloatArray): Double {
        var s = 0.0
        for (v in frame) s += (v * v).toDouble()
        return s / frame.size
    }

    private fun levelDb(frame: FloatArray): Float {
        return (10.0 * kotlin.math.log10(power(frame) + 1e-12)).toFloat()
    }

    /**
     * Linear gain from 0 to (n-1)/n; fadeOut runs from 1 down to 1/n.
     */
    private fun fadeIn(frame: FloatArray) {
        val n = frame.size
        for (k in frame.indices) frame[k] *= k.toFloat() / n
    }

    private fun fadeOut(frame: FloatArray) {
        val n = frame.size
        for (k in frame.indices) frame[k] *= 1f - k.toFloat() / n
    }

    private companion object {
        const val MARGIN_DB = 10f
        const val HANGOVER_FRAMES = 15
    }
}
