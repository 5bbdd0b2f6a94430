/*
 * Records end to end from the Record screen. Tapping Start queues the service intent, and the test
 * starts the service the way the system would. It then waits until the fed tone has been read,
 * taps Stop and delivers the stop intent as a second command. Finally it waits for the "Saved"
 * message and for the new row in Recordings.
 */
package app.ixlefen.ui

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.ixlefen.core.RecorderState
import app.ixlefen.platform.Device
import app.ixlefen.platform.RecordingService
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RecordTest {
    private val compose = AppRule.create()

    private lateinit var drained: java.util.concurrent.CountDownLatch

    @get:Rule
    val rules = AppRule.chain(AppRule.device { drained = Device.microphone(Device.tone(0.5)) }, compose)

    @Test
    fun recordAndFindTheNewRow() {
        compose.onNodeWithText("Start recording").performClick()
        compose.waitForIdle()
        // The system starts the service; here the test does
        val service = Robolectric.buildService(RecordingService::class.java, shadowOf(Device.app).nextStartedService)
            .create().startCommand(0, 1)
        // The file name is known only once the service has entered Recording.
        val name = (RecorderState.state.value as RecorderState.State.Recording).fileName
        compose.onNodeWithText("Recording").assertExists()
        // Throws IllegalStateException if the fed samples are not all read within 10 s, so the
        // stop never comes early.
        check(drained.await(10, java.util.concurrent.TimeUnit.SECONDS))
        compose.onNodeWithText("Stop recording").performClick()
        compose.waitForIdle()
        // The stop intent arrives as command 2 on the same service instance.
        service.withIntent(shadowOf(Device.app).nextStartedService).startCommand(0, 2)
        compose.await("Saved $name")
        compose.onNodeWithText("Start recording").assertExists()
        compose.onNodeWithText("Recordings").performClick()
        compose.await(name)
    }
}
