/*
 * Selects which of the two recognizers the app runs.
 */
package app.ixlefen.core

/** The two speech recognizers the app can run. */
enum class SpeechEngine {
    Vosk,
    Whisper,
}
