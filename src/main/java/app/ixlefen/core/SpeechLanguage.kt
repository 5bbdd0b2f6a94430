package app.ixlefen.core

/**
 * A transcription language. [id] is the stable key stored in settings; [name] is the
 * human-readable label shown in the UI. English ([id] `en`) is built in; other languages
 * are added by the user.
 */
data class SpeechLanguage(val id: String, val name: String) {
    /**
     * Only the id is compared, so a renamed English entry still counts.
     */
    val isEnglish: Boolean get() = id == English.id

    companion object {
        /** The built-in language. */
        val English = SpeechLanguage("en", "English (US)")

        /** Legacy Dutch language entry. */
        val LegacyDutch = SpeechLanguage("nl", "Dutch")

        // Settings persist custom languages as one line per language, "id<TAB>name". Tabs and
        // newlines can never appear in an id (generated) or in a cleaned name, so the encoding
        // is unambiguous.
        fun encodeList(list: List<SpeechLanguage>): String =
            list.joinToString("\n") { "${it.id}\t${it.name}" }

        fun decodeList(text: String): List<SpeechLanguage> = text.lines().mapNotNull { line ->
            val id = line.substringBefore('\t', "")
            val name = line.substringAfter('\t', "")
            // English is dropped because allLanguages always puts it first; duplicate ids are
            // kept.
            if (id.isBlank() || name.isBlank() || id == English.id) null else SpeechLanguage(id, name)
        }

        /**
         * Makes a user-typed name safe to embed in a one-line, tab-separated settings entry:
         * replaces line breaks and tabs with spaces, trims, and bounds the length.
         */
        fun cleanName(input: String): String = input
            .replace(Regex("[\\t\\r\\n]"), " ")
            .trim()
            .take(MAX_NAME_LENGTH)
            .trim()

        const val MAX_NAME_LENGTH = 40

        /** Generates an identifier for a newly-added language from the current time. */
        fun newId(): String = "lang${currentTimeMillis()}"
    }
}
