/*
 * Runs the file actions of the Recordings detail pane on a prepared folder: rename together with
 * the transcript (refusing a name with a slash), delete after confirmation, shorten with options
 * that are saved, compress to M4A, transcribe with an imported English model, and cancel a running
 * job. Setup writes talk.wav (a 440 Hz and an 880 Hz tone, each followed by silence) with an old
 * transcript, and long.wav, a 600-second tone that keeps a job running long enough to cancel.
 */
package app.ixlefen.ui

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import app.ixlefen.core.CleanOptions
import app.ixlefen.core.OutputFormat
import app.ixlefen.core.Processor
import app.ixlefen.core.SpeechLanguage
import app.ixlefen.platform.AndroidServices
import app.ixlefen.platform.AndroidSettings
import app.ixlefen.platform.Device
import app.ixlefen.platform.ModelsTest
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecordingsScreenTest {
    private val compose = AppRule.create()

    @get:Rule
    val rules = AppRule.chain(AppRule.device {
        Device.aacEncoder()
        // Silence after each tone splits the audio into two phrases, which the transcription test
        // expects as separate lines.
        val silence = ShortArray(12_000)
        wav("talk.wav", Device.tone(0.5, 440.0) + silence + Device.tone(0.5, 880.0) + silence)
        // Older than anything the app writes, so a new transcript is read anew
        File(Device.folder, "talk.wav.txt").apply { writeText("Old words") }.setLastModified(1_000_000_000_000)
        wav("long.wav", Device.tone(600.0))
    }, compose)

    /**
     * Compared as a set of names, so listing order does not matter.
     */
    private fun files() = Device.folder.list()!!.toSet()

    @Test
    fun renameWithTheTranscriptAndRefuseAnInvalidName() {
        compose.open("talk.wav")
        compose.onNodeWithContentDescription("Rename").performClick()
        // "a/b" holds a path separator and must be refused with a message.
        compose.onNode(hasSetTextAction()).performTextReplacement("a/b")
        compose.onNodeWithText("OK").performClick()
        compose.await("That isn’t a valid file name. Try another.")

        compose.onNodeWithContentDescription("Rename").performClick()
        // Typed without an extension; the files checked below show that ".wav" is added and the
        // transcript is renamed to match.
        compose.onNode(hasSetTextAction()).performTextReplacement("meeting")
        compose.onNodeWithText("OK").performClick()
        compose.await("meeting.wav")
        assertEquals(setOf("meeting.wav", "meeting.wav.txt", "long.wav"), files())
    }

    @Test
    fun deleteAfterConfirmingWithTheTranscript() {
        compose.open("talk.wav")
        compose.onNodeWithContentDescription("Delete").performClick()
        compose.onNodeWithText("talk.wav and its transcript will be erased for good.").assertExists()
        compose.onNodeWithText("Delete").performClick()
        compose.await("long.wav")
        assertEquals(setOf("long.wav"), files())
    }

    @Test
    fun shortenWithTheChosenOptionsWhichAreRemembered() {
        compose.open("talk.wav")
        compose.onNodeWithText("Shorten & clean").performClick()
        // Toggles the second switch in the options; the effect shows only in the saved
        // CleanOptions checked at the end.
        compose.onAllNodes(isToggleable())[1].performScrollTo().performClick()
        for (chip in listOf("1 s", "2×", "WAV")) compose.onNodeWithText(chip).performScrollTo().performClick()
        compose.onNodeWithText("Start").performClick()
        compose.await("Saved talk_short.wav", substring = true)
        assertTrue("talk_short.wav" in files())
        // A new AndroidSettings reads the stored options, so the choices last beyond this job.
        assertEquals(CleanOptions(true, 1000, false, true, 2f, OutputFormat.Wav), AndroidSettings(Device.app).cleanOptions)
    }

    @Test
    fun compressIntoAnM4aBesideIt() {
        compose.open("talk.wav")
        compose.onNodeWithText("Save as M4A").performScrollTo().performClick()
        compose.await("Saved talk.m4a", substring = true)
        assertTrue("talk.m4a" in files())
    }

    @Test
    fun transcribeAndReadTheTranscript() {
        runBlocking {
            AndroidServices.get(Device.app).models
                .import(SpeechLanguage.English, ModelsTest.modelZip("model-en", "am/final.mdl", "conf/model.conf"))
        }
        compose.open("talk.wav")
        // The old transcript shows first; its early modification time, set in setup, lets the
        // newly written one be told apart.
        compose.await("Old words")
        compose.onNodeWithText("Transcribe").performScrollTo().performClick()
        // The recognizer on the test classpath reports each sound as its pitch in hertz, so the
        // two tones come out as two lines.
        compose.await("440.\n880.\n")
    }

    @Test
    fun cancelARunningJob() {
        compose.open("long.wav")
        compose.onNodeWithText("Shorten & clean").performClick()
        compose.onNodeWithText("WAV").performScrollTo().performClick()
        compose.onNodeWithText("Start").performClick()
        // performScrollTo fails if the progress text is missing, so this checks the job is running
        // before it is cancelled.
        compose.onNodeWithText("Shortening a copy of long.wav…").performScrollTo()
        compose.onNodeWithText("Cancel").performScrollTo().performClick()
        compose.await("Processing cancelled.")
        // Waits until Processor.job is cleared, so the cancelled job no longer counts as running.
        compose.waitUntil(20_000) { Processor.job.value == null }
    }
}
