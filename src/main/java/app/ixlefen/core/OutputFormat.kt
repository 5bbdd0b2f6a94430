package app.ixlefen.core

// Container for exported audio: lossless vs. smaller.
enum class OutputFormat(val extension: String, val label: String) {
    /**
     * extension feeds shortenedName; both values are in AUDIO_EXT, so results stay recognised as
     * audio.
     */
    Wav("wav", "WAV"),
    M4a("m4a", "M4A")
}
