/*
 * Plays one audio file at a time through a single MediaPlayer and publishes the loaded entry as a
 * StateFlow of PlayerState, which is null when nothing is loaded. Each play releases the previous
 * player, then prepares a new one synchronously. Pause, resume, seek and speed changes act on the
 * current player and return quietly when there is none. MediaPlayer exceptions in these calls are
 * absorbed with runCatching.
 */
package app.ixlefen.platform

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import app.ixlefen.core.AudioPlayer
import app.ixlefen.core.FolderEntry
import app.ixlefen.core.PlayerState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class AndroidPlayer(private val context: Context) : AudioPlayer {

    private var player: MediaPlayer? = null
    private var id: String? = null
    private val _state = MutableStateFlow<PlayerState?>(null)
    override val state: StateFlow<PlayerState?> = _state.asStateFlow()
    /**
     * The speed is kept across stop, so resume and the next play reapply it.
     */
    private var speed = 1f

    override suspend fun play(entry: FolderEntry, speed: Float): Boolean {
        stop()
        this.speed = speed
        return try {
            MediaPlayer().also { player = it }.apply {
                setDataSource(context, Uri.parse(entry.id))
                // On completion the player rewinds and reports paused but stays loaded, so resume
                // plays the file again from the start.
                setOnCompletionListener {
                    runCatching { seekTo(0) }
                    publish(playing = false)
                }
                prepare()
                start()
                applySpeed(this)
            }
            // The id is set only after prepare and start succeed, because publish emits nothing
            // while id is null. On failure, stop clears the partly built player and the state.
            id = entry.id
            publish(playing = true)
            true
        } catch (e: Exception) {
            stop(); false
        }
    }

    override fun pause() {
        val p = player ?: return
        runCatching { if (p.isPlaying) p.pause() }
        publish(playing = false)
    }

    override fun resume() {
        val p = player ?: return
        runCatching { p.start(); applySpeed(p) }
        publish(playing = true)
    }

    override fun seekTo(positionMs: Long) {
        val p = player ?: return
        // The target is clamped to 0..duration. For example, 90000 on a 60000 ms file seeks to
        // 60000.
        runCatching { p.seekTo(positionMs.coerceIn(0, p.duration.toLong()), MediaPlayer.SEEK_CLOSEST) }
    }

    override fun setSpeed(speed: Float) {
        this.speed = speed
        // The new speed is pushed to the player only while it is playing. A paused player picks it
        // up when resume calls applySpeed.
        player?.let { p -> if (runCatching { p.isPlaying }.getOrDefault(false)) applySpeed(p) }
        _state.value = _state.value?.copy(speed = speed)
    }

    override fun positionMs(): Long = runCatching { player?.currentPosition?.toLong() }.getOrNull() ?: 0L

    override fun stop() {
        runCatching { player?.stop() }
        runCatching { player?.release() }
        player = null
        id = null
        _state.value = null
    }

    private fun applySpeed(mp: MediaPlayer) {
        runCatching { mp.playbackParams = mp.playbackParams.setSpeed(speed).setPitch(1f) }
    }

    private fun publish(playing: Boolean) {
        val p = player ?: return
        val id = id ?: return
        // A failed duration query falls back to 0. Negative durations are raised to 0 before
        // publishing.
        val durationMs = runCatching { p.duration.toLong() }.getOrNull() ?: 0L
        _state.value = PlayerState(id = id, isPlaying = playing, durationMs = durationMs.coerceAtLeast(0), speed = speed)
    }
}
