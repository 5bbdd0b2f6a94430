package app.ixlefen.core

/** All selectable languages: [SpeechLanguage.English] plus any custom ones. */
fun AppSettings.allLanguages(): List<SpeechLanguage> = listOf(SpeechLanguage.English) + (customLanguages ?: emptyList())

/** The language [speechLanguageId] selects, falling back to English if it no longer matches anything. */
fun AppSettings.currentLanguage(): SpeechLanguage = allLanguages().firstOrNull { it.id == speechLanguageId } ?: SpeechLanguage.English
