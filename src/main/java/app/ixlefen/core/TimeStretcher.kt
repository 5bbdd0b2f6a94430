package app.ixlefen.core

import kotlin.math.cos
import kotlin.math.round
import kotlin.math.sqrt

/**
 * Streaming WSOLA (waveform-similarity overlap-add) time compressor: output is
 * input/`speed` long, pitch preserved, any length in bounded memory. Frames are placed at
 * fixed nominal intervals in the read position while each copy slides within ±delta to the
 * lag whose waveform best matches the natural continuation of the previous frame.
 */
class TimeStretcher(rate: Int, private val speed: Double) : Stage() {
    /**
     * Kept even so hs is exactly n / 2; at 16000 Hz n is 512, hs 256, delta 160.
     */
    private val n = (rate * 0.032).toInt() / 2 * 2  // frame ~32 ms
    private val hs = n / 2
    /**
     * Speed 2.0 reads 512 input samples for every 256 written.
     */
    private val ha = hs * speed                     // nominal read advance per frame
    private val delta = (rate * 0.010).toInt()      // ±10 ms lag search
    /**
     * A periodic Hann window; copies overlapped at hop n / 2 sum to unity gain.
     */
    private val win = FloatArray(n) { (0.5 - 0.5 * cos(2 * Math.PI * it / n)).toFloat() }

    private var frame = 0L                          // next frame index
    private var prevPos = 0L                        // read position of previous frame
    private var total = 0L                          // input samples seen
    private var produced = 0L                       // output samples emitted (capped at the rounded total)
    private var limit = Long.MAX_VALUE              // output sample count, known after flush starts

    private val window = SampleWindow()
    private val ola = FloatArray(n)                 // overlap-add accumulator
    private val block = OutputBlock(1024) { out }

    override fun process(buf: FloatArray, off: Int, len: Int) {
        window.append(buf, off, len)
        total += len
        while (ready()) step()
        compact()
    }

    override fun flush() {
        // Output is exactly total/speed samples: pad silence through the same step loop
        // until that many samples have been emitted.
        limit = round(total / speed).toLong()
        while (produced < limit) {
            // Pads silence until the lag search and continuation are fully buffered.
            while (!ready()) window.appendZeros(n)
            step()
            compact()
        }
        block.drain()
    }

    private fun nominal(k: Long): Long = round(k * ha).toLong()
    /**
     * Needs the furthest candidate read and the previous frame's natural continuation in the
     * window.
     */
    private fun ready(): Boolean = nominal(frame) + delta + n <= window.end && prevPos + n <= window.end

    private fun step() {
        // Frame 0 has no previous frame to match, so it reads from 0.
        val pos = if (frame == 0L) 0L else bestPosition(nominal(frame), prevPos + hs)
        val arr = window.data
        val idx = window.offset(pos)
        for (i in 0 until n) ola[i] += win[i] * arr[idx + i]
        // Later frames start hs further on, so these samples get no more contributions.
        for (i in 0 until hs) { // hs samples are final after adding
            if (produced < limit) { block.add(ola[i]); produced++ }
        }
        // Slide the accumulator: the unfinished second half becomes the new first half.
        ola.copyInto(ola, 0, hs, n)
        ola.fill(0f, n - hs, n)
        prevPos = pos
        frame++
    }

    /** Best-correlating read position near [center], found by coarse-to-fine search. */
    private fun bestPosition(center: Long, target: Long): Long {
        // Never searches before start, whose samples may be discarded.
        val lo = maxOf(window.start, center - delta)
        val hi = center + delta
        var best = center.coerceAtLeast(lo)
        var bestScore = Float.NEGATIVE_INFINITY
        var p = lo
        while (p <= hi) { // stride-4 scan
            val score = score(p, target, 4)
            if (score > bestScore) { bestScore = score; best = p }
            p += 4
        }
        var bestFine = best
        bestScore = Float.NEGATIVE_INFINITY
        p = maxOf(lo, best - 3)
        while (p <= minOf(hi, best + 3)) { // refine around the coarse winner
            val score = score(p, target, 1)
            if (score > bestScore) { bestScore = score; bestFine = p }
            p++
        }
        return bestFine
    }

    /** Normalized cross-correlation between a candidate read at [p] and the natural
     *  continuation at [target], sampled every [stride] samples of the half-frame. */
    private fun score(p: Long, target: Long, stride: Int): Float {
        val arr = window.data
        val a = window.offset(p)
        val b = window.offset(target)
        var dot = 0f
        // Starting above zero keeps silent candidates from dividing by zero.
        var ea = 1e-9f
        var i = 0
        while (i < hs) {
            val v = arr[a + i]
            dot += v * arr[b + i]
            ea += v * v
            i += stride
        }
        // Target energy is the same for every candidate, so leaving it out keeps the ranking.
        return dot / sqrt(ea)
    }

    private fun compact() {
        // Earliest sample still needed: the next frame's lowest candidate or the continuation
        // target.
        val keep = minOf(nominal(frame) - delta, prevPos + hs)
        // Copies only past 16384 spare samples so the shift is amortized.
        if (keep - window.start > 16384L) window.discardBefore(keep)
    }

}
