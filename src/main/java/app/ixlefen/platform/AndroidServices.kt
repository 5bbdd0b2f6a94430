/*
 * Builds one process-wide set of Android implementations of the core services. The same models
 * instance is shared by the model manager and the transcriber. Recording start and stop, and the
 * start of processing, are handed to RecordingService and ProcessingService.
 */
package app.ixlefen.platform

import android.content.Context
import app.ixlefen.core.AppServices
import app.ixlefen.core.Recorder

/** Wires the Android platform layer into the shared core. */
class AndroidServices private constructor(private val context: Context) : AppServices {
    override val settings = AndroidSettings(context)
    override val store = AndroidStore(context)
    override val models = AndroidModels(context)
    override val transcriber = AndroidTranscriber(context, models)
    override val player = AndroidPlayer(context)
    override val audioFiles = AndroidAudioFiles(context)
    override val recorder: Recorder = object : Recorder {
        override fun start() = RecordingService.start(context)
        override fun stop() = RecordingService.stop(context)
    }

    override fun onProcessingStarted() = ProcessingService.start(context)

    companion object {
        @Volatile private var instance: AndroidServices? = null

        // Double-checked locking on the volatile field means only the first call constructs the
        // instance.
        fun get(context: Context): AndroidServices =
            instance ?: synchronized(this) {
                // Only the application context is kept, so an activity passed in is not retained
                // by the singleton.
                instance ?: AndroidServices(context.applicationContext).also { instance = it }
            }
    }
}
