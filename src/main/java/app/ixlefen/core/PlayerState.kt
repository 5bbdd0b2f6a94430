/*
 * Value snapshot of playback status, compared by all four fields.
 */
package app.ixlefen.core

data class PlayerState(val id: String, val isPlaying: Boolean, val durationMs: Long, val speed: Float)
