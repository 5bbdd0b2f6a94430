/*
 * STAND-IN for the Vosk library's Recognizer (org.vosk): see Model.kt. Only the members
 * AndroidTranscriber calls. It recognises no speech: it splits the 16-bit audio it is fed into
 * sounds (10 ms frames above a level) separated by pauses, and "hears" each sound as its pitch in
 * hertz (from its zero crossings, to the nearest 10 Hz). A pause of half a second ends a phrase:
 * acceptWaveForm then returns true and [result] gives it as Vosk's JSON; [finalResult] gives the rest.
 */
package org.vosk

import kotlin.math.roundToLong
import kotlin.math.sqrt

class Recognizer(@Suppress("UNUSED_PARAMETER") model: Model, private val sampleRate: Float) : AutoCloseable {
    private val frame = maxOf(1, (sampleRate / 100).toInt())
    private var fill = 0
    private var energy = 0.0
    private var crossings = 0
    private var last = 0
    private var soundFrames = 0
    private var soundCrossings = 0L
    private var silentFrames = 0
    private val words = mutableListOf<String>()

    fun acceptWaveForm(data: ShortArray, len: Int): Boolean {
        var phraseEnded = false
        for (i in 0 until len) {
            val s = data[i].toInt()
            energy += (s * s).toDouble()
            if ((s >= 0) != (last >= 0)) crossings++
            last = s
            if (++fill == frame && endFrame()) phraseEnded = true
        }
        return phraseEnded
    }

    /** Whether this frame completed a pause that ends a phrase. */
    private fun endFrame(): Boolean {
        val loud = sqrt(energy / frame) > LEVEL
        if (loud) {
            soundFrames++
            soundCrossings += crossings
            silentFrames = 0
        } else {
            endSound()
            silentFrames++
        }
        fill = 0
        energy = 0.0
        crossings = 0
        return !loud && silentFrames == PAUSE_FRAMES && words.isNotEmpty()
    }

    private fun endSound() {
        if (soundFrames >= MIN_SOUND_FRAMES) {
            val hz = soundCrossings * sampleRate / (2.0 * soundFrames * frame)
            words += ((hz / 10).roundToLong() * 10).toString()
        }
        soundFrames = 0
        soundCrossings = 0
    }

    val result: String
        get() = "{\"text\" : \"${words.joinToString(" ")}\"}".also { words.clear() }

    val finalResult: String
        get() {
            endSound()
            return result
        }

    override fun close() {}

    private companion object {
        const val LEVEL = 500.0
        const val PAUSE_FRAMES = 50
        const val MIN_SOUND_FRAMES = 5
    }
}
