package app.ixlefen.core

/**
 * Streaming speed changer: time-stretches 16-bit PCM by [speed] with pitch preserved
 * and passes the converted samples to the sink.
 */
class SpeedChanger(rate: Int, speed: Float, private val sink: (ShortArray, Int) -> Unit) {
    /**
     * The sink lambda uses shorts, declared below; it only runs from write, after construction.
     */
    private val stretcher = TimeStretcher(rate, speed.toDouble()).also { stretcher ->
        stretcher.out = FloatSink { b, off, len ->
            if (shorts.size < len) shorts = ShortArray(len)
            // Clamped before toShort so overshoot saturates instead of wrapping around.
            for (i in 0 until len) shorts[i] = (b[off + i] * 32767f).coerceIn(-32768f, 32767f).toInt().toShort()
            sink(shorts, len)
        }
    }
    private var floats = FloatArray(4096)
    private var shorts = ShortArray(4096)

    fun write(samples: ShortArray, count: Int) {
        if (floats.size < count) floats = FloatArray(count)
        // Dividing by 32768 maps -32768 to exactly -1.0.
        for (i in 0 until count) floats[i] = samples[i] / 32768f
        stretcher.process(floats, 0, count)
    }

    fun finish() = stretcher.flush()
}
