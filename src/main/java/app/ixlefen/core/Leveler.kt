package app.ixlefen.core

import kotlin.math.exp
import kotlin.math.sqrt

/**
 * Evens out loud and quiet moments: follows the short-term level (about 100 ms) and steers a gain
 * towards a common speech level, lowering fast and raising slowly. Near-silence keeps the gain it
 * had, so pauses and noise are not pumped up; a hard limit catches what the gain overshoots.
 */
class Leveler(rate: Int) : PerSampleStage() {
    private val powerCoef = coefficient(rate, 0.1)
    private val fall = coefficient(rate, 0.01)
    private val rise = coefficient(rate, 0.5)
    private var power = TARGET * TARGET
    private var gain = 1f

    override fun next(x: Float): Float {
        power += powerCoef * (x * x - power)
        val rms = sqrt(power)
        if (rms > GATE) {
            val wanted = (TARGET / rms).coerceIn(MIN_GAIN, MAX_GAIN)
            gain += (if (wanted < gain) fall else rise) * (wanted - gain)
        }
        return (x * gain).coerceIn(-LIMIT, LIMIT)
    }

    private companion object {
        const val TARGET = 0.1f   // about -20 dBFS RMS
        const val GATE = 0.003f   // about -50 dBFS: treated as a pause
        const val MIN_GAIN = 0.25f
        const val MAX_GAIN = 8f
        const val LIMIT = 0.98f

        fun coefficient(rate: Int, seconds: Double): Float = (1 - exp(-1.0 / (rate * seconds))).toFloat()
    }
}
