package app.ixlefen.core

/** The services the UI works with. */
interface AppServices {
    /**
     * Implementations must supply every service; only onProcessingStarted has a default body.
     */
    val store: RecordingStore
    val models: SpeechModels
    val recorder: Recorder
    val audioFiles: AudioFiles
    val transcriber: Transcriber
    val player: AudioPlayer
    val settings: AppSettings

    /** Called when slow processing work has started. Does nothing by default. */
    fun onProcessingStarted() {}
}
