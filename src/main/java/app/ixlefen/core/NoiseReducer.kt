package app.ixlefen.core

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

// Spectral-subtraction noise reducer. sqrt-Hann frames at 75 % overlap on both analysis and
// synthesis, so with a unit gain mask the stage is transparent (startup latency: 3 hops).
class NoiseReducer(rate: Int) : Stage() {

    /**
     * At 16 000 Hz: 32 ms is 512 samples, so n = 512, hop = 128, bins = 257.
     */
    private val n = fftSize(rate)
    private val hop = n / 4
    private val bins = n / 2 + 1
    private val win = FloatArray(n) { sqrt(0.5 - 0.5 * cos(2.0 * PI * it / n)).toFloat() }
    private val fft = Fft(n)
    private val re = FloatArray(n)
    private val im = FloatArray(n)
    private val input = FloatArray(n)
    /**
     * Starts with n-hop zeros, so the first frame runs after only hop real samples.
     */
    private var inputFill = n - hop
    private val ola = FloatArray(n)

    private val block = OutputBlock(1024) { out }
    private var toSkip = n - hop // first n-hop outputs lack full overlap
    private var samplesIn = 0L
    private var samplesOut = 0L
    private var flushing = false

    private val smooth = FloatArray(bins)
    private val gain = FloatArray(bins) { 1f }
    private val rawGain = FloatArray(bins)
    private val noise = FloatArray(bins)

    // Noise estimate: each bin's minimum of the smoothed power over the current and the last 5
    // sub-windows of about 0.3 s, scaled by NOISE_BIAS.
    private val framesPerSub = maxOf(1, (rate * 0.3 / hop).toInt())
    private val subCount = 5
    private val subMin = FloatArray(bins) { Float.MAX_VALUE }
    private val history = Array(subCount) { FloatArray(bins) { Float.MAX_VALUE } }
    private var historyIndex = 0
    private var framesInSub = 0
    private var firstFrame = true

    override fun process(buf: FloatArray, off: Int, len: Int) {
        samplesIn += len
        var i = 0
        while (i < len) {
            val take = minOf(n - inputFill, len - i)
            buf.copyInto(input, inputFill, off + i, off + i + take)
            inputFill += take
            i += take
            if (inputFill == n) frame()
        }
    }

    override fun flush() {
        flushing = true
        // samplesOut counts only unskipped output, so zero-padded frames continue until every
        // input sample has a matching output.
        while (samplesOut < samplesIn) {
            input.fill(0f, inputFill, n)
            inputFill = n
            frame()
        }
        block.drain()
    }

    private fun frame() {
        // Analysis: sqrt-Hann window then forward FFT
        for (k in 0 until n) {
            re[k] = input[k] * win[k]; im[k] = 0f
        }
        fft.transform(re, im, false)

        for (k in 0 until bins) {
            val power = re[k] * re[k] + im[k] * im[k]
            smooth[k] = if (firstFrame) power else 0.85f * smooth[k] + 0.15f * power
            if (smooth[k] < subMin[k]) subMin[k] = smooth[k]
            var minimum = subMin[k]
            for (s in 0 until subCount) if (history[s][k] < minimum) minimum = history[s][k]
            noise[k] = NOISE_BIAS * minimum
            // The 1e-12 keeps silent bins from dividing by zero; a bin whose power is twice its
            // noise estimate or less sits at the 0.12 floor.
            rawGain[k] = max(GAIN_FLOOR, 1f - OVER_SUBTRACTION * noise[k] / (power + 1e-12f))
        }
        firstFrame = false
        // Promote the current minimum once per sub-window
        if (++framesInSub == framesPerSub) {
            subMin.copyInto(history[historyIndex])
            historyIndex = (historyIndex + 1) % subCount
            subMin.fill(Float.MAX_VALUE)
            framesInSub = 0
        }

        // Smooth the gain along frequency and in time (rise fast, fall slow)
        for (k in 0 until bins) {
            val neighbour = 0.25f * rawGain[max(0, k - 1)] + 0.5f * rawGain[k] + 0.25f * rawGain[min(bins - 1, k + 1)]
            gain[k] = if (neighbour > gain[k]) 0.3f * gain[k] + 0.7f * neighbour
            else 0.7f * gain[k] + 0.3f * neighbour
        }
        for (k in 0 until bins) {
            re[k] *= gain[k]; im[k] *= gain[k]
            // DC and Nyquist have no mirror; the other bins scale their conjugate twin too,
            // keeping the inverse output real.
            if (k in 1 until n / 2) {
                re[n - k] *= gain[k]; im[n - k] *= gain[k]
            }
        }

        fft.transform(re, im, true)
        // Squared sqrt-Hann windows at 75 % overlap sum to 2, hence the 0.5 factor
        for (k in 0 until n) ola[k] += re[k] * win[k] * 0.5f
        for (k in 0 until hop) emit(ola[k])
        ola.copyInto(ola, 0, hop, n)
        ola.fill(0f, n - hop, n)
        // Slide the input buffer: keep the last n-hop samples for the next overlap frame
        input.copyInto(input, 0, hop, n)
        inputFill = n - hop
    }

    private fun emit(v: Float) {
        if (toSkip > 0) {
            toSkip--; return
        }
        // During flush, drops output produced from padding so output length equals input length.
        if (flushing && samplesOut >= samplesIn) return
        samplesOut++
        block.add(v)
    }

    private companion object {
        const val OVER_SUBTRACTION = 2f
        const val GAIN_FLOOR = 0.12f
        // Scales the minimum-based estimate up towards the mean noise power
        const val NOISE_BIAS = 2.7f

        // FFT size: the smallest power of two, at least 64, covering 32 ms
        fun fftSize(rate: Int): Int {
            var size = 64
            while (size < rate * 0.032) size *= 2
            return size
        }
    }
}
