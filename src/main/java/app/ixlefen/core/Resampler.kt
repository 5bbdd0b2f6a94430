package app.ixlefen.core

import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.round
import kotlin.math.sin

/**
 * Polyphase sinc resampler. Converts mono float samples from [inRate] to [outRate]
 * with Blackman-windowed sinc interpolation. The kernel is tabulated over fractional
 * offsets so per-sample cost is a tiny dot product.
 */
class Resampler(inRate: Int, outRate: Int) : Stage() {
    /**
     * Input frames advanced per output frame; 48000 to 16000 Hz gives 3.0.
     */
    private val step = inRate.toDouble() / outRate        // input frames per output frame
    /**
     * Covers 16 output periods each side; step 3.0 gives half 48 and taps 97.
     */
    private val half = ceil(16.0 * step).toInt()          // one-sided kernel half-width
    private val taps = 2 * half + 1                       // two-sided kernel width
    private val phases = 256
    /**
     * The extra row (phases + 1) holds frac 1.0, which rounding in produce can select.
     */
    private val table = FloatArray((phases + 1) * taps)   // kernel per fractional offset
    private val window = SampleWindow()                   // input samples still needed by the kernel
    private val block = OutputBlock(1024) { out }         // batched float output
    private var t = 0.0                                   // next output position (absolute input frame)
    private var total = 0L                                // absolute input frames consumed

    init {
        // Low-pass cutoff relative to Nyquist, scaled by step.
        val fc = 0.45 / step
        for (p in 0..phases) {
            val frac = p.toDouble() / phases
            val raw = FloatArray(taps)
            var sum = 0.0
            for (n in -half..half) {
                val x = n - frac
                // sinc(2*fc*x); when fc < 1 this also acts as the anti-alias filter.
                val arg = 2.0 * fc * x
                val sinc = if (abs(arg) < 1e-9) 1.0 else sin(Math.PI * arg) / (Math.PI * arg)
                // Blackman window over the kernel support.
                val w = (x / (half + 1)).let { if (abs(it) >= 1.0) 0.0 else 0.42 + 0.5 * cos(Math.PI * it) + 0.08 * cos(2 * Math.PI * it) }
                val v = 2.0 * fc * sinc * w
                raw[n + half] = v.toFloat(); sum += v
            }
            // Normalize each phase to unity DC gain.
            for (i in 0 until taps) table[p * taps + i] = (raw[i] / sum).toFloat()
        }
        // Zero "past": frame 0 takes its left neighbors as silence.
        window.resetStart(-half.toLong())
        // These zeros back frames -half..-1, so the first kernel at base 0 reads index 0 upward.
        window.appendZeros(half)
    }

    override fun process(buf: FloatArray, off: Int, len: Int) {
        window.append(buf, off, len)
        total += len
        // While streaming, output is limited only by how much input the kernel can reach.
        produce(Long.MAX_VALUE)
    }

    override fun flush() {
        // Right neighbors of the last frames are silence; emit everything through it.
        window.appendZeros(half + 1)
        // Stops at t >= total, so the output ends where the input ends, about total / step frames.
        produce(total)
        block.drain()
    }

    private fun produce(limit: Long) {
        while (true) {
            val base = floor(t).toLong()
            // The rightmost tap base + half must already be buffered.
            if (base + half >= window.end) break
            if (t >= limit) break // flush must stop exactly when the file ends
            // Ranges 0..phases; 256 picks the last table row, the kernel shifted one whole frame.
            val phase = round((t - base) * phases).toInt()
            val coeffs = phase * taps
            val arr = window.data
            val startIdx = window.offset(base - half)
            var acc = 0f
            // startIdx relies on discardBefore having kept every frame from base - half on.
            for (i in 0 until taps) acc += arr[startIdx + i] * table[coeffs + i]
            block.add(acc)
            t += step
        }
        // Everything before the next kernel's leftmost tap is no longer needed.
        window.discardBefore(floor(t).toLong() - half)
    }
}
