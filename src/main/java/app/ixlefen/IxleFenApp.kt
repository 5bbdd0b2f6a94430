package app.ixlefen

import android.app.Application
import app.ixlefen.platform.RecordingService
import kotlin.concurrent.thread

class IxleFenApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Recovers pending recordings in the background; failures are ignored.
        thread(name = "recover") {
            // runCatching keeps a recovery exception on this thread from crashing the app process.
            runCatching {
                RecordingService.recoverPending(this)
            }
        }
    }
}
