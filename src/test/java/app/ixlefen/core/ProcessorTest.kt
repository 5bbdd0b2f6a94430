/*
 * Drives the shared Processor object against FakeServices and checks the UiMessage each job ends
 * with and the files it leaves. A job is started by shorten, compress or transcribe; outcome()
 * starts one, waits until Processor.job is null again, and reads lastOutcome. The last test stops
 * a read midway with latches in beforeChunk. It shows that a second start is refused with the busy
 * message while the first job keeps running, and that cancelling discards the unfinished copy.
 */
package app.ixlefen.core

import app.ixlefen.platform.Device.tone
import app.ixlefen.resources.Res
import app.ixlefen.resources.busy
import app.ixlefen.resources.compressed_saved
import app.ixlefen.resources.m4a_unavailable
import app.ixlefen.resources.model_missing_for_lang
import app.ixlefen.resources.no_audio
import app.ixlefen.resources.no_speech
import app.ixlefen.resources.partial_saved
import app.ixlefen.resources.processing_cancelled
import app.ixlefen.resources.shortened_saved
import app.ixlefen.resources.transcript_partial
import app.ixlefen.resources.transcript_saved
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.StringResource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Under Robolectric: kotlinx.coroutines probes android.os.Build, which fails outside the sandbox
// and would then stay broken for the Robolectric tests that share this JVM.
@RunWith(RobolectricTestRunner::class)
class ProcessorTest {
    /**
     * JUnit makes a new instance per test, so each test gets fresh maps, while Processor stays one
     * object across all tests.
     */
    private val services = FakeServices()

    /**
     * Groups the current listing as the app does and picks the group whose audio has this name;
     * first throws if there is none.
     */
    private fun recording(name: String) = Naming.group(runBlocking { services.store.list() }).first { it.audio.name == name }

    /** Runs [start] and waits for its job to end; returns the outcome. */
    private fun outcome(start: () -> Unit): UiMessage {
        start()
        // Blocks the test thread until Processor.job emits null, so no job is running.
        runBlocking { Processor.job.first { it == null } }
        // The !! fails the test if no outcome was recorded.
        return Processor.lastOutcome!!
    }

    private fun UiMessage.assertIs(text: StringResource, vararg args: Any) {
        // Compares resource keys and format arguments, not resolved text, so no string lookup is
        // needed.
        assertEquals(text.key, this.text.key)
        assertEquals(args.toList(), this.args.toList())
    }

    @Test
    fun shortenWritesTheCopyInTheChosenFormatAndDropsTheOtherFormatsCopy() {
        services.addAudio("talk.wav", tone(2.0))
        // A copy in the other format, with its transcript; the expected key set below requires
        // both to be gone.
        services.files["talk_short.wav"] = ByteArray(10)
        services.files["talk_short.wav.txt"] = ByteArray(1)
        val options = CleanOptions(removeSilence = false, reduceNoise = false, evenVolume = false, speed = 2f, format = OutputFormat.M4a)

        val message = outcome { Processor.shorten(services, recording("talk.wav"), options) }

        message.assertIs(Res.string.shortened_saved, "talk_short.m4a", "1 s", "2 s")
        // 32,000 samples at double speed become 16,000, which is one second at 16 kHz and matches
        // the "1 s" from "2 s" in the message.
        assertEquals(16_000, services.audio.getValue("talk_short.m4a").size)
        assertEquals(setOf("talk.wav", "talk_short.m4a"), services.files.keys)
    }

    @Test
    fun compressWritesAnM4aAndReportsBothSizes() {
        services.addAudio("talk.wav", tone(1.0))
        val message = outcome { Processor.compress(services, recording("talk.wav")) }
        // The fake stores the copy at one byte per sample (16,000 bytes), while the source holds
        // 44 + 32,000 bytes; these give the two sizes.
        message.assertIs(Res.string.compressed_saved, "talk.m4a", "16.0 kB", "32.0 kB")
        // Nothing cleaned: the samples arrive unchanged
        assertEquals(tone(1.0).toList(), services.audio.getValue("talk.m4a").toList())
    }

    @Test
    fun copyOutcomesWithoutAFullResult() {
        services.addAudio("empty.wav", ShortArray(0))
        // An empty recording yields no chunks, so no samples reach the output and no copy is left.
        outcome { Processor.compress(services, recording("empty.wav")) }.assertIs(Res.string.no_audio)
        assertFalse("empty.m4a" in services.files)

        // A read error after some audio keeps the part that was done
        services.addAudio("long.wav", tone(1.0))
        // Chunk index 5 of 10 throws, after half the audio was delivered, hence "50%"; the
        // IOException message is passed through.
        services.failAfterChunks = 5
        outcome { Processor.compress(services, recording("long.wav")) }
            .assertIs(Res.string.partial_saved, "50%", "Read error", "long.m4a")
        assertEquals(5 * 1600, services.audio.getValue("long.m4a").size)

        // With canWrite refusing every format, the expected outcome is m4a_unavailable instead of
        // a copy.
        services.writable = false
        outcome { Processor.compress(services, recording("long.wav")) }.assertIs(Res.string.m4a_unavailable)
    }

    @Test
    fun transcribeSavesTheLinesAndReplacesAnOldTranscript() {
        services.addAudio("talk.wav", tone(0.1))
        // A companion transcript named after the base only; once talk.wav.txt is written it is
        // expected to be deleted.
        services.files["talk.txt"] = "old".encodeToByteArray()
        services.transcribeWith = { into, _ -> into += listOf("Hello.", "World.") }

        outcome { Processor.transcribe(services, recording("talk.wav")) }.assertIs(Res.string.transcript_saved, "talk.wav.txt")

        // Every line ends in a newline, the last one included.
        assertEquals("Hello.\nWorld.\n", services.files.getValue("talk.wav.txt").decodeToString())
        assertFalse("talk.txt" in services.files)
    }

    @Test
    fun transcribeOutcomesWithoutAFullTranscript() {
        services.addAudio("talk.wav", tone(0.1))
        // The default transcribeWith adds no line, which is expected to count as no speech and
        // write no file.
        outcome { Processor.transcribe(services, recording("talk.wav")) }.assertIs(Res.string.no_speech)
        assertFalse("talk.wav.txt" in services.files)

        // The message names the language by its display name, not its id.
        services.transcribeWith = { _, _ -> throw ModelMissingException(SpeechLanguage.English) }
        outcome { Processor.transcribe(services, recording("talk.wav")) }
            .assertIs(Res.string.model_missing_for_lang, "English (US)")

        // A failure after some text saves that text with a note where it stopped
        services.transcribeWith = { into, _ -> into += "First part."; throw IllegalStateException("Decoder crashed") }
        // The fake never calls onProgress, so the stopping point reads 0%.
        outcome { Processor.transcribe(services, recording("talk.wav")) }
            .assertIs(Res.string.transcript_partial, "0%", "Decoder crashed", "talk.wav.txt")
        val text = services.files.getValue("talk.wav.txt").decodeToString()
        // A blank line separates the saved text from the bracketed note.
        assertTrue(text, text.startsWith("First part.\n\n[Transcription stopped at 0%: Decoder crashed]"))
    }

    @Test
    fun oneJobAtATimeAndCancelDiscardsTheCopy() {
        services.addAudio("talk.wav", tone(1.0))
        // reading opens when the fake is about to send chunk 2; the read then waits on release for
        // up to 5 s, which keeps the compress job alive.
        val reading = CountDownLatch(1)
        val release = CountDownLatch(1)
        services.beforeChunk = { if (it == 2) { reading.countDown(); release.await(5, TimeUnit.SECONDS) } }
        val busy = runBlocking {
            // UNDISPATCHED subscribes to messages before compress starts, so the busy message
            // cannot be emitted before anyone collects.
            val message = async(start = CoroutineStart.UNDISPATCHED) { Processor.messages.first() }
            Processor.compress(services, recording("talk.wav"))
            assertTrue(reading.await(5, TimeUnit.SECONDS))
            // Second start while compress is held; it must leave the running job in place.
            Processor.transcribe(services, recording("talk.wav"))
            message.await()
        }
        busy.assertIs(Res.string.busy)
        assertEquals(Processor.Task.Compress, Processor.job.value?.task)

        // Cancel is requested while the reader is blocked; releasing it lets the fake reach its
        // next isCancelled check and return.
        Processor.cancel()
        release.countDown()
        runBlocking { Processor.job.first { it == null } }
        Processor.lastOutcome!!.assertIs(Res.string.processing_cancelled)
        // The cancelled output was never committed, so no m4a exists.
        assertNull(services.files["talk.m4a"])
    }
}
