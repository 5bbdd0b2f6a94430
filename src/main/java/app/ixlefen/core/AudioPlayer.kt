package app.ixlefen.core

import kotlinx.coroutines.flow.StateFlow

/** A minimal in-app player for a local audio file, with a speed control. */
interface AudioPlayer {
    val state: StateFlow<PlayerState?>

    /** Playback position in milliseconds. */
    fun positionMs(): Long

    /** Seeks within the current file. */
    fun seekTo(positionMs: Long)

    /** Plays [entry] at [speed]; returns whether playback started. */
    suspend fun play(entry: FolderEntry, speed: Float): Boolean

    fun pause()

    fun resume()

    fun setSpeed(speed: Float)

    fun stop()

    /**
     * Unlike CleanOptions.SPEEDS, playback also offers 0.75x, while those speeds start at 1x.
     */
    companion object {
        /** Playback speeds offered in the UI. */
        val SPEEDS = listOf(0.75f, 1f, 1.25f, 1.5f, 1.75f, 2f)
    }
}
