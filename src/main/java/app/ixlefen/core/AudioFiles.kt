package app.ixlefen.core

import java.io.IOException

/** Writes processed audio to files and reads audio files back as PCM. */
interface AudioFiles {
    /** Whether this device can write [format]. */
    fun canWrite(format: OutputFormat): Boolean

    /** Opens a writer for mono output at [sampleRate] in the requested format. */
    fun createOutput(sampleRate: Int, format: OutputFormat): AudioOutput

    /**
     * Streams [audio] as PCM chunks (`pcm`, `validBytes`) to [onChunk], so the caller never has
     * to hold the whole recording in memory. [onStart] is called before the chunks, [onProgress]
     * reports the read fraction and [isCancelled] is polled to stop early.
     */
    @Throws(IOException::class)
    fun readPcm(
        audio: FolderEntry,
        onStart: (Int) -> Unit,
        onChunk: (ByteArray, Int) -> Unit,
        onProgress: (fraction: Float) -> Unit,
        isCancelled: () -> Boolean,
    )
}
