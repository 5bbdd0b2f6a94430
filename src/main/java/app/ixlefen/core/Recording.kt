package app.ixlefen.core

/**
 * A recording: the audio entry, the transcript (if any),
 * and the old summary (if any).
 */
data class Recording(
    val audio: FolderEntry,
    val transcript: FolderEntry?,
    val oldSummary: FolderEntry? = null,
) {
    val id: String get() = audio.id
    val baseName: String get() = Naming.baseName(audio.name)
    /**
     * Decided by the _short name suffix alone.
     */
    val isShortened: Boolean get() = baseName.endsWith(Naming.SHORT_SUFFIX)

    // 44-byte WAV header, 32000 bytes per second of audio.
    val durationMs: Long?
        get() = if (audio.name.endsWith(".wav", ignoreCase = true) && audio.size > Wav.HEADER_SIZE)
            (audio.size - Wav.HEADER_SIZE) * 1000L / 32000L
        else null
}
