package app.ixlefen.core

interface Transcriber {
    /**
     * Transcribes [audio] in [language]. [onProgress] reports progress, and [isCancelled]
     * is checked to stop early.
     */
    suspend fun transcribe(
        language: SpeechLanguage,
        audio: FolderEntry,
        into: MutableList<String>,
        onProgress: (Float) -> Unit,
        isCancelled: () -> Boolean
    )
}
