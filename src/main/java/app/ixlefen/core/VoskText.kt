package app.ixlefen.core

import java.util.Locale

/**
 * Extraction of a recognized phrase from a Vosk JSON result:
 * a hand-written matcher for "text", cleaning of [unk] tokens,
 * the hallucination filter and sentence capitalization.
 */
object VoskText {

    /**
     * Escaped characters are matched as pairs, so an escaped quote inside the phrase does not end
     * the match.
     */
    private val TEXT_FIELD = Regex("\"text\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"")
    private val UNICODE_ESCAPE = Regex("\\\\u([0-9a-fA-F]{4})")

    /** Append the extracted phrase (if there is one and it is not a hallucination) to [into]. */
    fun addResult(json: String, into: MutableList<String>) {
        var text = TEXT_FIELD.find(json)?.groupValues?.get(1)?.unescape()
            ?.replace("[unk]", "")
            ?.replace(Regex("\\s+"), " ")?.trim() ?: return
        // Lone "the" and "huh" are dropped as hallucinations.
        if (text.isEmpty() || text == "the" || text == "huh") return
        text = text.replaceFirstChar { it.uppercase(Locale.ROOT) }
        into.add("$text.")
    }

    /**
     * Newlines and tabs become spaces so each phrase stays on one line.
     */
    private fun String.unescape(): String {
        // \uXXXX sequences are decoded to their characters.
        return UNICODE_ESCAPE.replace(this) { it.groupValues[1].toInt(16).toChar().toString() }
            .replace("\\\"", "\"")
            .replace("\\/", "/")
            .replace("\\n", " ")
            .replace("\\t", " ")
            .replace("\\\\", "\\")
    }
}
