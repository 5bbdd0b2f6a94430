/*
 * Resolves a language to a Whisper code or AUTO. codeFor handles English and the legacy Dutch
 * language by identity and passes every other language's name to codeForName. That function
 * lowercases and trims the name, then tries a direct two-letter code, then an exact alias in
 * NAMES, and finally each letter-only word in turn. Any result missing from WHISPER_CODES becomes
 * AUTO.
 */
package app.ixlefen.core

/** Maps speech languages and language names to Whisper language codes. */
object WhisperLanguage {
    /** Let Whisper detect the language itself. */
    const val AUTO = "auto"

    /**
     * The Whisper code for a managed language. English and the legacy Dutch
     * language resolve directly; other languages fall back to a name lookup.
     */
    fun codeFor(language: SpeechLanguage): String {
        if (language.isEnglish) return "en"
        // Compared by id, so any SpeechLanguage carrying the legacy Dutch id maps to "nl" whatever
        // its name.
        if (language.id == SpeechLanguage.LegacyDutch.id) return "nl"
        return codeForName(language.name)
    }

    /**
     * Best-effort mapping of a language *name* to a Whisper code. A 2-letter
     * Whisper code is accepted verbatim; otherwise the name, or else the first
     * of its words that is a known name, is looked up.
     *
     * Returns [AUTO] (defer to Whisper's own detection) rather than guessing
     * when the name isn't recognised or has no Whisper code. If the name is
     * uncommon-but-valid, type its ISO 639-1 code (e.g. "uk") to be explicit.
     */
    fun codeForName(name: String): String {
        val key = name.lowercase().trim()
        // A two-letter input is read as a code first, so "no" gives Norwegian; a two-letter string
        // outside WHISPER_CODES, such as "ga", falls through to the name lookups.
        if (key.length == 2 && key in WHISPER_CODES) return key
        val exact = NAMES[key]
        // For example, "Irish" maps to "ga", which WHISPER_CODES lacks, so the result is AUTO
        // rather than a code Whisper cannot use.
        if (exact != null) return exact.takeIf { it in WHISPER_CODES } ?: AUTO
        // The first word that names a language decides.
        for (word in key.split(Regex("[^\\p{L}]+")).filter { it.isNotEmpty() }) {
            val code = NAMES[word] ?: continue
            // Returns on the first known word even when its code is unsupported, so later words
            // are not tried.
            return code.takeIf { it in WHISPER_CODES } ?: AUTO
        }
        return AUTO
    }

    private val NAMES: Map<String, String> = buildMap {
        // Each alias becomes a key through put, so an alias listed twice would keep the last code;
        // keys are lowercase to match the lowercased input.
        fun add(code: String, vararg alias: String) {
            alias.forEach { put(it, code) }
        }
        add("en", "english", "engels", "englisch", "anglais", "inglés", "ingles")
        add("nl", "dutch", "nederlands", "nederlandse", "netherlands", "flemish", "vlaams", "belgian dutch")
        add("de", "german", "deutsch", "duits", "allemand", "alemán", "aleman", "swiss german")
        add("fr", "french", "français", "francais", "frans", "französisch")
        add("es", "spanish", "español", "espanol", "castellano", "spaans", "spanisch")
        add("it", "italian", "italiano", "italiaans", "italienisch")
        add("pt", "portuguese", "português", "portugues", "portugees", "brazilian", "brazilian portuguese")
        add("pl", "polish", "polski", "pools")
        add("tr", "turkish", "türkçe", "turkce", "turks")
        add("ru", "russian", "русский", "russisch")
        add("uk", "ukrainian", "українська", "oekraïens", "oekraiens")
        add("ar", "arabic", "العربية", "arabisch")
        add("zh", "chinese", "mandarin", "cantonese", "中文", "chinees")
        add("ja", "japanese", "日本語", "japans")
        add("ko", "korean", "한국어", "koreaans")
        add("hi", "hindi")
        add("sv", "swedish", "svenska", "zweeds")
        add("da", "danish", "dansk", "deens")
        add("no", "norwegian", "norsk", "noors", "bokmål", "bokmal")
        add("fi", "finnish", "suomi", "fins")
        add("cs", "czech", "čeština", "cestina", "tsjechisch")
        add("sk", "slovak", "slovenčina", "slowaaks")
        add("el", "greek", "ελληνικά", "grieks")
        add("hu", "hungarian", "magyar", "hongaars")
        add("ro", "romanian", "română", "romana", "roemeens")
        add("bg", "bulgarian", "български", "bulgaars")
        add("hr", "croatian", "hrvatski", "kroatisch")
        add("sr", "serbian", "srpski", "servisch")
        add("sl", "slovenian", "slovene", "slovenščina")
        add("lt", "lithuanian", "lietuvių")
        add("lv", "latvian", "latviešu")
        add("et", "estonian", "eesti")
        add("id", "indonesian", "bahasa indonesia", "indonesisch")
        add("ms", "malay", "bahasa melayu")
        add("vi", "vietnamese", "tiếng việt", "vietnamees")
        add("th", "thai", "ไทย")
        add("he", "hebrew", "עברית", "hebreeuws")
        add("fa", "persian", "farsi", "فارسی", "perzisch")
        add("ur", "urdu")
        add("bn", "bengali", "bangla")
        add("ta", "tamil")
        add("ca", "catalan", "català", "catala", "catalaans")
        add("gl", "galician", "galego")
        add("eu", "basque", "euskara")
        add("cy", "welsh", "cymraeg")
        add("ga", "irish")
        add("is", "icelandic", "íslenska")
        add("af", "afrikaans")
        add("sw", "swahili", "kiswahili")
        add("tl", "tagalog", "filipino")
    }

    /**
     * Only codes in this set are ever returned besides AUTO; NAMES may point to codes outside it.
     */
    private val WHISPER_CODES = setOf(
        "en", "zh", "de", "es", "ru", "ko", "fr", "ja", "pt", "tr", "pl", "ca", "nl", "ar", "sv", "it",
        "id", "hi", "fi", "vi", "he", "uk", "el", "ms", "cs", "ro", "da", "hu", "ta", "no", "th", "ur",
        "hr", "bg", "lt", "cy", "sk", "fa", "lv", "bn", "sr", "sl", "et", "gl", "eu", "is", "af", "sw", "tl",
    )
}
