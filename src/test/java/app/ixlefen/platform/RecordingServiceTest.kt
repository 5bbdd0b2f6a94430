/*
 * Drives the recording foreground service under Robolectric the same way the system would.
 * recorder.start() queues a start intent, the test builds the service from that intent, and after
 * recorder.stop() a second start command lets the service finish. Every RecorderState event is
 * collected into a list from the moment the class is constructed, so tests compare the whole event
 * sequence. The cases are a full microphone recording, a refusal when RECORD_AUDIO is missing, and
 * recovering WAV files left in the app's pending "recording" folder.
 */
package app.ixlefen.platform

import android.Manifest
import android.os.Looper
import app.ixlefen.core.RecorderState
import app.ixlefen.core.Wav
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class RecordingServiceTest {
    /**
     * Events are kept in emission order, and each test compares the whole list, so an extra or
     * reordered event fails it.
     */
    private val events = mutableListOf<RecorderState.Event>()
    /**
     * The Unconfined dispatcher runs the collector at once on the constructing thread up to its
     * first suspension, so the subscription exists before any test code can emit; tearDown cancels
     * it.
     */
    private val scope = CoroutineScope(Dispatchers.Unconfined).apply { launch { RecorderState.events.collect { events += it } } }
    private val services = Device.services()

    @After
    fun tearDown() = scope.cancel()

    /** Starts the service the way the system does after recorder.start(). */
    private fun start(): ServiceController<RecordingService> {
        services.recorder.start()
        // nextStartedService returns the intent that recorder.start() just queued; startId 1 marks
        // this as the first command.
        return Robolectric.buildService(RecordingService::class.java, shadowOf(Device.app).nextStartedService).create().startCommand(0, 1)
    }

    private fun waitUntilIdle() {
        // Polls for up to 10 s, idling the main looper each round so main-thread work posted by
        // the service runs; on timeout it returns quietly and leaves the failure to the
        // assertions.
        val until = System.currentTimeMillis() + 10_000
        while (!RecorderState.isIdle && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun recordsTheMicrophoneIntoAWavInTheFolder() {
        shadowOf(Device.app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val fed = Device.tone(0.5)
        // The returned latch is awaited before stopping, so the saved file can be compared against
        // every fed sample.
        val drained = Device.microphone(fed)
        val service = start()
        // The cast fails the test unless the service has entered Recording; the file name is read
        // from that state.
        val state = RecorderState.state.value as RecorderState.State.Recording
        assertTrue(shadowOf(service.get()).lastForegroundNotification != null)

        assertTrue(drained.await(10, java.util.concurrent.TimeUnit.SECONDS))
        services.recorder.stop()
        // Delivers the intent queued by stop() as a second command with startId 2.
        service.withIntent(shadowOf(Device.app).nextStartedService).startCommand(0, 2)
        waitUntilIdle()

        assertEquals(listOf(RecorderState.Event.Saved(state.fileName)), events)
        assertArrayEquals(fed, Device.pcm(File(Device.folder, state.fileName)))
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
    }

    @Test
    fun withoutTheMicrophonePermissionTheRecordingFails() {
        val service = start()
        assertEquals(listOf(RecorderState.Event.Failed("Microphone permission is needed to record.")), events)
        assertTrue(RecorderState.isIdle)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        assertEquals(0, Device.folder.listFiles().orEmpty().size)
    }

    @Test
    fun recoverPendingFinishesWhatACrashLeftBehind() {
        // The application's own start-up recovery runs first
        Thread.getAllStackTraces().keys.filter { it.name == "recover" }.forEach { it.join(5_000) }
        val pending = File(Device.app.filesDir, "recording").apply { mkdirs() }
        val samples = Device.tone(0.2)
        // A crash leaves the placeholder header (data size 0) in front of the samples
        File(pending, "crashed.wav").writeBytes(Device.wavBytes(ShortArray(0)) + Device.wavBytes(samples).copyOfRange(44, 44 + samples.size * 2))
        // Header only, with no samples: the listing checked below holds only crashed.wav, so this
        // file is not kept.
        File(pending, "empty.wav").writeBytes(Device.wavBytes(ShortArray(0)))

        RecordingService.recoverPending(Device.app)

        val recovered = File(Device.folder, "crashed.wav")
        // readHeader takes a read function and the file length; the !! fails the test if the
        // header cannot be parsed.
        val info = recovered.inputStream().use { s -> Wav.readHeader({ b, o, l -> s.read(b, o, l) }, recovered.length()) }!!
        // The data size in the header must now match the bytes that follow it (2 per sample)
        // rather than the 0 written at the crash.
        assertEquals(samples.size * 2L, info.dataLength)
        assertArrayEquals(samples, Device.pcm(recovered))
        assertEquals(listOf("crashed.wav"), Device.folder.list()!!.toList())
        // Both files have left the pending folder: one was moved to the recordings folder and the
        // empty one is gone.
        assertEquals(0, pending.list()!!.size)
    }
}
