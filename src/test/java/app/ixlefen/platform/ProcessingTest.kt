/*
 * Runs Processor jobs through the Android services on Robolectric against WAV files in the
 * app-private recordings folder. recording writes a 16 kHz WAV there and groups the folder listing
 * to get the item a job takes; Device.outcome then blocks until the job ends. The tests cover
 * shortened and compressed copies, transcription with an imported model and with a missing one,
 * and the foreground service that carries a job through its timeout, final notification and stop.
 */
package app.ixlefen.platform

import android.app.NotificationManager
import android.content.Context
import app.ixlefen.core.Naming
import app.ixlefen.core.OutputFormat
import app.ixlefen.core.CleanOptions
import app.ixlefen.core.Processor
import app.ixlefen.core.SpeechLanguage
import app.ixlefen.core.Wav
import app.ixlefen.core.resolve
import app.ixlefen.resources.Res
import app.ixlefen.resources.compressed_saved
import app.ixlefen.resources.model_missing_for_lang
import app.ixlefen.resources.processing_cancelled
import app.ixlefen.resources.shortened_saved
import app.ixlefen.resources.transcript_saved
import java.io.File
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.AndroidContextProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProcessingTest {
    private val services = Device.services()

    @Before
    fun setUp() {
        // Sets up the Compose resources context provider so outcome messages can be resolved to
        // text, as the last test does.
        Robolectric.setupContentProvider(AndroidContextProvider::class.java)
        Device.folder.mkdirs()
    }

    private fun recording(name: String, samples: ShortArray) = runBlocking {
        File(Device.folder, name).writeBytes(Device.wavBytes(samples))
        // single fails unless exactly one recording has this name.
        Naming.group(services.store.list()).single { it.audio.name == name }
    }

    @Test
    fun shortenAndCompressWriteTheirCopiesIntoTheFolder() {
        val talk = recording("talk.wav", Device.tone(2.0))
        // Two seconds at double speed with no cleaning stage, written as WAV.
        Processor.shorten(services, talk, CleanOptions(false, 500, false, false, 2f, OutputFormat.Wav))
        assertEquals(Res.string.shortened_saved, Device.outcome().text)
        // 32,000 samples at 2x leave 16,000.
        assertEquals(16_000, Device.pcm(File(Device.folder, "talk_short.wav")).size)

        // Must be registered before compress so that an AAC encoder exists for the job.
        Device.aacEncoder()
        Processor.compress(services, talk)
        val message = Device.outcome()
        assertEquals(Res.string.compressed_saved, message.text)
        // The pass-through "encoder" leaves the 16-bit samples, without the WAV header
        assertEquals(File(Device.folder, "talk.wav").length() - Wav.HEADER_SIZE, File(Device.folder, "talk.m4a").length())
    }

    @Test
    fun transcribeWithAnInstalledModelIntoATextFile() = runBlocking {
        // English needs an installed model before transcribing; this zip holds only am/final.mdl
        // and conf/model.conf.
        services.models.import(SpeechLanguage.English, ModelsTest.modelZip("model-en", "am/final.mdl", "conf/model.conf"))
        // 0.75 s of silence at 16 kHz after each tone.
        val silence = ShortArray(12_000)
        val talk = recording("talk.wav", Device.tone(0.5, 440.0) + silence + Device.tone(0.5, 880.0) + silence)

        Processor.transcribe(services, talk)
        assertEquals(Res.string.transcript_saved, Device.outcome().text)
        // One line per tone, each expected to name that tone's frequency.
        assertEquals("440.\n880.\n", File(Device.folder, "talk.wav.txt").readText())

        val frisian = SpeechLanguage("lang1", "Frisian")
        // A custom language with no model installed is made the chosen one.
        services.settings.customLanguages = listOf(frisian)
        services.settings.speechLanguageId = frisian.id
        Processor.transcribe(services, talk)
        val missing = Device.outcome()
        assertEquals(Res.string.model_missing_for_lang, missing.text)
        // The language's display name is the only argument.
        assertEquals(listOf("Frisian"), missing.args.toList())
    }

    @Test
    fun processingRunsUnderAForegroundServiceThatReportsAndStops() {
        // Ten minutes of tone keeps the job running while the service is built around it.
        val talk = recording("long.wav", Device.tone(600.0))
        // Defaults for every option but the format.
        Processor.shorten(services, talk, CleanOptions(format = OutputFormat.Wav))
        // The job starts ProcessingService; that started intent is replayed into a service built
        // and started by hand.
        val service = Robolectric.buildService(ProcessingService::class.java, shadowOf(Device.app).nextStartedService)
            .create().startCommand(0, 1)
        assertTrue(shadowOf(service.get()).lastForegroundNotification != null)

        // The system ends the time the foreground type allows
        service.get().onTimeout(1, 0)
        // The timeout is expected to end the job as cancelled.
        val outcome = Device.outcome()
        assertEquals(Res.string.processing_cancelled, outcome.text)
        // Idling the main looper, waiting and idling again lets main-thread work posted around the
        // job's end run before the notification is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        Thread.sleep(200)
        shadowOf(android.os.Looper.getMainLooper()).idle()

        val nm = Device.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The final notification is expected under id 3.
        val result = shadowOf(nm).getNotification(3)
        // Its text must equal the outcome resolved to a string.
        assertEquals(runBlocking { outcome.resolve() }, result.extras.getCharSequence("android.text").toString())
        // The service stopped itself once the job had ended.
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
    }
}
