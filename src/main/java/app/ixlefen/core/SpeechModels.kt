package app.ixlefen.core

interface SpeechModels {
    /**
     * Whether a model for [language] is present.
     */
    suspend fun isInstalled(language: SpeechLanguage): Boolean
    /** Imports the model at [source] for [language]. */
    suspend fun import(language: SpeechLanguage, source: String)
    /** Removes the model of [language]. */
    suspend fun remove(language: SpeechLanguage)
}
