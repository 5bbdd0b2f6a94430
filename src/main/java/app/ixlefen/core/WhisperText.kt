/*
 * Filters Whisper segment text and builds prompts from earlier output: addSegments appends cleaned
 * lines to a caller-owned list, and prompt reads that list back from its end.
 */
package app.ixlefen.core

/** Pure text post-processing helpers for Whisper segments (JVM-testable). */
object WhisperText {
    /**
     * Caption-style lines Whisper tends to make up on silence or noise instead
     * of real speech.
     */
    private val MADE_UP: List<Regex> = listOf(
        // Training-caption labels ("Ondertiteling", "Subtitles", "Untertitel", ...).
        Regex("""(?i)^(ondertiteling|ondertiteld|subtitles?|untertitel|sous-titres?|subtítulos)\b.*"""),
        Regex("""(?i).*\bamara\.org\b.*"""),
        // Outro formulas.
        Regex("""(?i)^(thanks|thank you) (so much )?for watching[.!]*$"""),
        Regex("""(?i)^(bedankt|dank je wel|dank u wel) voor (het )?(kijken|luisteren)[.!]*$"""),
        Regex("""(?i)^(vielen dank|danke) (fürs|für's) (zuschauen|zusehen)[.!]*$"""),
        Regex("""(?i)^(please )?(like and )?subscribe[.!]*$"""),
    )

    /** Text carrying no speech at all: punctuation only or a bracketed/musical tag. */
    private val NOT_SPEECH = Regex("""^[\s\p{P}\p{S}]*$|^[\[(*♪].*[\])*♪]$""")

    /**
     * Appends a whisper segment's decoded lines to [into] as line-sized entries,
     * dropping non-speech output (made-up captions, `[MUSIC]`, empty lines)
     * and collapsing consecutive repeats, ignoring case.
     */
    fun addSegments(segments: Array<String>, into: MutableList<String>) {
        for (raw in segments) {
            // Collapsing whitespace first lets the anchored patterns match text that arrived with
            // newlines or doubled spaces.
            val text = raw.replace(Regex("""\s+"""), " ").trim()
            if (text.isEmpty() || NOT_SPEECH.matches(text)) continue
            if (MADE_UP.any { it.matches(text) }) continue
            // Only the last entry is compared, including one left by an earlier call; "Hello."
            // after "hello." is dropped, but the sequence A, B, A is kept.
            if (into.isEmpty() || !into.last().equals(text, ignoreCase = true)) {
                into.add(text)
            }
        }
    }

    /**
     * Builds a prompt from the most recent decoded [lines]: as many whole lines
     * from the end as fit in [maxChars], in their original order.
     */
    fun prompt(lines: List<String>, maxChars: Int = 220): String {
        val out = StringBuilder()
        for (line in lines.asReversed()) {
            // The +1 counts the separating space, and the loop stops at the first line that does
            // not fit. Lines of 100, 100 and 30 chars (newest last) give 31, then 132, then 233 >
            // 220, so two lines are kept.
            if (out.length + line.length + 1 > maxChars) break
            out.insert(0, "$line ")
        }
        return out.toString().trim()
    }
}
