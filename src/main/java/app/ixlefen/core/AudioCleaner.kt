package app.ixlefen.core

import kotlin.math.min
import kotlin.math.round

/**
 * Enhances speech recordings on-device through a chain of optional stages:
 * - shortens pauses to at most [CleanOptions.maxPauseMs]
 * - reduces background noise (high-pass filter plus noise reducer)
 * - speeds the speech up by [CleanOptions.speed]
 * - evens out loud/quiet moments
 *
 * Delivers mono 16-bit PCM at [outputRate] to [sink]; input above 16 kHz is resampled first.
 */
class AudioCleaner(
    inputRate: Int,
    options: CleanOptions,
    private val sink: (ShortArray, Int) -> Unit,
) {
    companion object {
        /** Highest output sample rate. */
        const val TARGET_RATE = 16000
        /**
         * Rates at or below 16000 pass through unchanged: 48000 gives 16000, 8000 stays 8000.
         */
        fun outputRate(inputRate: Int): Int = min(inputRate, TARGET_RATE)
    }

    val outputRate: Int = outputRate(inputRate)

    private val stages: List<Stage> = buildList {
        // Resampling comes first, only when the input rate is above the output rate.
        if (inputRate > outputRate) add(Resampler(inputRate, outputRate))
        if (options.reduceNoise) {
            add(HighPass(outputRate, 80.0))
            add(NoiseReducer(outputRate))
        }
        if (options.removeSilence) add(PauseShortener(outputRate, options.maxPauseMs))
        if (options.speed != 1.0f) add(TimeStretcher(outputRate, options.speed.toDouble()))
        if (options.evenVolume) add(Leveler(outputRate))
    }

    private var floats = FloatArray(4096)
    private var shorts = ShortArray(4096)

    /**
     * Each stage feeds the next one; the last stage feeds emit.
     */
    init {
        stages.forEachIndexed { i, st ->
            st.out = if (i == stages.lastIndex) FloatSink(::emit) else stages[i + 1].asSink()
        }
    }

    /** Input sample count. */
    var samplesIn: Long = 0
        private set

    /** Output sample count after processing. */
    var samplesOut: Long = 0
        private set

    private var finished = false

    fun write(pcm: ByteArray, length: Int) {
        check(!finished)
        // Input is little-endian 16-bit PCM; an odd trailing byte is dropped.
        val n = length / 2
        if (n == 0) return
        if (floats.size < n) floats = FloatArray(n)
        for (i in 0 until n) {
            // The low byte is masked to stop sign extension; bytes 0x00, 0x80 give -32768, i.e.
            // -1.0f.
            val s = (pcm[2 * i].toInt() and 0xFF) or (pcm[2 * i + 1].toInt() shl 8)
            floats[i] = s.toShort() / 32768f
        }
        samplesIn += n
        // With every option off, samples go straight to emit untouched.
        if (stages.isEmpty()) emit(floats, 0, n)
        else stages[0].process(floats, 0, n)
    }

    /**
     * Repeat calls do nothing; any write after this throws IllegalStateException.
     */
    fun finish() {
        if (finished) return
        finished = true
        // Stages flush in chain order, so audio buffered upstream still passes through later
        // stages.
        for (s in stages) s.flush()
    }

    private fun emit(buf: FloatArray, off: Int, len: Int) {
        if (len <= 0) return
        if (shorts.size < len) shorts = ShortArray(len)
        for (i in 0 until len) {
            // Scaled by 32767 and clamped, so 1.0f becomes 32767 and -1.0f becomes -32767.
            shorts[i] = round((buf[off + i] * 32767f).coerceIn(-32768f, 32767f)).toInt()
                .toShort()
        }
        samplesOut += len
        // shorts is reused across calls; the sink must use the first len values before returning.
        sink(shorts, len)
    }
}
