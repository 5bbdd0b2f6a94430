package app.ixlefen.core

/**
 * Small app preferences. The last speed and manually-chosen languages are remembered
 * so the user doesn't reset them every time.
 */
interface AppSettings {
    /**
     * Assigning either value should remember it, so later sessions start from the last choice.
     */
    var playbackSpeed: Float
    var customLanguages: List<SpeechLanguage>?
    /** Last-used audio-cleanup options. */
    var cleanOptions: CleanOptions
    /** The speech-language pair used for new recordings/imports. */
    var speechLanguageId: String
}
