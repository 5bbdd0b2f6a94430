package app.ixlefen.core

/**
 * Audio cleanup options: which enhancement steps to apply and which format to write.
 */
data class CleanOptions(
    val removeSilence: Boolean = true,
    /** Maximum length a pause may keep after shortening, in ms. */
    val maxPauseMs: Int = 500,
    val reduceNoise: Boolean = true,
    val evenVolume: Boolean = true,
    /** Playback speed baked into the output (1x leaves the speech untouched). */
    val speed: Float = 1.25f,
    /** The exported/shared file format. */
    val format: OutputFormat = OutputFormat.M4a,
) {
    /**
     * False only when every step is off and speed is exactly 1; format alone does not count.
     */
    val changesSomething: Boolean get() = removeSilence || reduceNoise || evenVolume || speed != 1f

    /** Semicolon-separated encoding for persisting the options as one setting. */
    fun encode(): String =
        listOf(removeSilence, maxPauseMs, reduceNoise, evenVolume, speed, format.name)
            .joinToString(";")

    companion object {
        /** Allowed speeds. */
        val SPEEDS = listOf(1f, 1.25f, 1.5f, 1.75f, 2f)
        // Pause lengths decode accepts; any other stored value falls back to 500.
        val PAUSES_MS = listOf(250, 500, 1000)

        fun decode(text: String?): CleanOptions {
            if (text.isNullOrBlank()) return CleanOptions()
            // Fewer than five fields or a malformed part yields all defaults; a missing or unknown
            // sixth field gives M4a.
            return runCatching {
                val parts = text.split(';')
                // Exact float match against SPEEDS; encode writes 1.25f as "1.25", which parses
                // back equal.
                val speed = parts[4].toFloat()
                CleanOptions(
                    removeSilence = parts[0].toBooleanStrict(),
                    maxPauseMs = parts[1].toInt().let { if (it in PAUSES_MS) it else 500 },
                    reduceNoise = parts[2].toBooleanStrict(),
                    evenVolume = parts[3].toBooleanStrict(),
                    speed = if (speed in SPEEDS) speed else 1.25f,
                    format = OutputFormat.entries.find { it.name == parts.getOrNull(5) }
                        ?: OutputFormat.M4a,
                )
            }.getOrDefault(CleanOptions())
        }
    }
}
