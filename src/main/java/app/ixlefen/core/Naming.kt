package app.ixlefen.core

/**
 * Lower-case extensions accepted as audio; isAudio compares case-insensitively, so "A.WAV" also
 * counts.
 */
object Naming {
    const val SAMPLE_RATE = 16_000
    const val SHORT_SUFFIX = "_short"

    private val AUDIO_EXT = setOf("wav", "m4a", "mp3", "aac", "ogg", "opus", "3gp", "flac", "amr")
    private const val INVALID_CHARS = "/\\:*?\"<>|"

    // Summary file suffixes of the old naming; still recognised.
    val OLD_SUMMARY_SUFFIXES = listOf("_summary.txt", "_samenvatting.txt")

    fun newRecordingName(): String = formatTimestampForFileName(currentTimeMillis()) + ".wav"

    fun isAudio(name: String): Boolean = extension(name).lowercase() in AUDIO_EXT

    // Everything after the LAST dot — "2026-07-11 10.15.30.wav" → "wav". Empty if no dot.
    fun extension(name: String): String = name.substringAfterLast('.', "")

    // Everything before the last dot; the whole name if there is no dot.
    fun baseName(name: String): String = name.substringBeforeLast('.')

    fun transcriptName(audioName: String): String = "$audioName.txt"

    /**
     * Drops only the last extension: "report.v2.wav" → "report.v2.txt".
     */
    fun oldTranscriptName(audioName: String): String = "${baseName(audioName)}.txt"

    /**
     * "talk.wav" → "talk_short.wav", or "talk_short.m4a" for M4a; the result is itself audio with
     * base "talk_short".
     */
    fun shortenedName(audioName: String, format: OutputFormat = OutputFormat.Wav): String =
        "${baseName(audioName)}$SHORT_SUFFIX.${format.extension}"

    fun m4aName(audioName: String): String = "${baseName(audioName)}.m4a"

    // Rejects blank names and names containing characters not allowed in file names.
    fun isValidBaseName(name: String): Boolean =
        name.isNotBlank() && name.none { it in INVALID_CHARS }

    // Per-file view. Companions match by the FULL audio name — a "report.v2.wav" carries
    // transcript "report.v2.wav.txt"; base-name companions are only used when the base is unique.
    fun group(entries: List<FolderEntry>): List<Recording> {
        // On duplicate names the last entry wins.
        val byName = entries.associateBy { it.name }
        val audio = entries.filter { isAudio(it.name) }
        // Audio files per base name: "a.wav" plus "a.m4a" gives "a" → 2.
        val takenBases = audio.groupingBy { baseName(it.name) }.eachCount()
        return audio
            .map { recording ->
                val base = baseName(recording.name)
                val withoutBase = takenBases[base] == 1
                // Legacy companions ("X.txt") are trusted only when X is no pair on the card —
                // two recordings sharing a base must both keep "X.wav.txt" or transcripts swap.
                val transcript = byName[transcriptName(recording.name)]
                    ?: if (withoutBase) byName[oldTranscriptName(recording.name)] else null
                val summary = if (withoutBase) {
                    // The first suffix in OLD_SUMMARY_SUFFIXES order that exists wins.
                    OLD_SUMMARY_SUFFIXES.firstNotNullOfOrNull { byName["$base$it"] }
                } else null
                Recording(recording, transcript, summary)
            }
            .sortedWith(
                // Newest first; the full name breaks ties.
                compareByDescending<Recording> { it.audio.modified }
                    .thenByDescending { it.audio.name }
            )
    }
}
