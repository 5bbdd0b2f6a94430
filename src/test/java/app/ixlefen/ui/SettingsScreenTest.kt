/*
 * Tests the Settings screen. It covers choosing a speech language that survives recreating the
 * activity, and adding, renaming and removing custom languages with duplicate-name checks. It also
 * covers importing and removing a model zip through the system picker, choosing a document-tree
 * folder, and asking for exemption from battery optimisation. Setup stores one custom language,
 * Frisian, before the activity starts, and every test begins on the Settings tab.
 */
package app.ixlefen.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import app.ixlefen.core.SpeechLanguage
import app.ixlefen.platform.AndroidSettings
import app.ixlefen.platform.Device
import app.ixlefen.platform.ModelsTest
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    /**
     * Stored as a custom language by the device rule, so Settings lists it with its own model row.
     */
    private val frisian = SpeechLanguage("lang1", "Frisian")
    private val compose = AppRule.create()

    @get:Rule
    val rules = AppRule.chain(AppRule.device { AndroidSettings(Device.app).customLanguages = listOf(frisian) }, compose)

    @Before
    fun openSettings() = openSettingsTab()

    private fun openSettingsTab() {
        // More than one node can carry the text "Settings"; the last match is clicked.
        compose.onAllNodes(hasText("Settings")).onLast().performClick()
    }

    /**
     * Scrolls the screen's scrollable container until a node with the text is shown; it fails if
     * no such node exists, so it also serves as an assertion.
     */
    private fun scrollTo(text: String) = compose.onNode(hasScrollAction()).performScrollToNode(hasText(text))

    /** Answers the system picker that the screen just opened. */
    private fun pick(uri: String) {
        val activity = shadowOf(compose.activity)
        // Takes the start-for-result intent the screen just launched and answers it with RESULT_OK
        // and the given URI as data.
        val started = activity.nextStartedActivityForResult
        activity.receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.parse(uri)))
        compose.waitForIdle()
    }

    /**
     * Polls for up to 10 s until some node shows the text.
     */
    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun aSelectedLanguageIsRemembered() {
        compose.onNodeWithText("Frisian").performClick()
        assertEquals(frisian.id, AndroidSettings(Device.app).speechLanguageId)
        // Recreating the activity discards its state, so the selection can only come back from the
        // stored settings.
        compose.activityRule.scenario.recreate()
        openSettingsTab()
        compose.onNodeWithText("Frisian").assertIsSelected()
    }

    @Test
    fun addRenameAndRemoveALanguage() {
        compose.onNodeWithText("Add language").performClick()
        compose.onNodeWithText("Save").assertIsNotEnabled()
        // The duplicate message shows that name matching ignores case and clashes with an existing
        // language name.
        compose.onNodeWithText("Language name").performTextReplacement("english (us)")
        compose.onNodeWithText("Save").performClick()
        compose.onNodeWithText("There’s already a language with this name.").assertExists()
        // The saved name is "Saterland Frisian", so the surrounding spaces are trimmed and the tab
        // becomes a single space.
        compose.onNodeWithText("Language name").performTextReplacement(" Saterland\tFrisian ")
        compose.onNodeWithText("Save").performClick()
        compose.onNodeWithText("Saterland Frisian").assertExists()

        // Index 0 is the original Frisian entry: it is renamed to West Frisian and removed,
        // leaving only Saterland Frisian.
        compose.onAllNodesWithContentDescription("Edit language name")[0].performClick()
        compose.onNodeWithText("Language name").performTextReplacement("Saterland Frisian")
        compose.onNodeWithText("Save").performClick()
        compose.onNodeWithText("There’s already a language with this name.").assertExists()
        compose.onNodeWithText("Language name").performTextReplacement("West Frisian")
        compose.onNodeWithText("Save").performClick()

        compose.onAllNodesWithContentDescription("Remove language")[0].performClick()
        compose.onNodeWithText("Remove West Frisian from the list? Its speech model is deleted too. Your recordings and transcripts are kept.").assertExists()
        compose.onNodeWithText("Remove").performClick()
        compose.waitForIdle()
        // The !! fails the test if the list was reset to null.
        assertEquals(listOf("Saterland Frisian"), AndroidSettings(Device.app).customLanguages!!.map { it.name })
    }

    @Test
    fun importAModelZipAndRemoveIt() {
        scrollTo("Frisian model")
        // After scrolling to Frisian's model row, index 1 is taken as that row's import button.
        compose.onAllNodes(hasText("Import model"))[1].performClick()
        // The zip path returned by ModelsTest.modelZip is handed back as the picked URI.
        pick(ModelsTest.modelZip("model-fy", "am/final.mdl", "conf/model.conf"))
        waitForText("Installed")
        compose.onNodeWithText("Speech model imported.").assertExists()
        // The snackbar may cover the button: click it through its semantics
        compose.onNodeWithText("Remove").performSemanticsAction(SemanticsActions.OnClick)
        // The model counts as removed once no "Installed" label is left.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Installed")).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun pickAFolderAndSeeItsPath() {
        scrollTo("Choose folder")
        // Before any pick, the default folder's absolute path is shown.
        compose.onNodeWithText(Device.folder.absolutePath).assertExists()
        compose.onNodeWithText("Choose folder").performClick()
        pick("content://com.android.externalstorage.documents/tree/primary%3AMusic%2FRec")
        waitForText("/Music/Rec")
    }

    @Test
    fun backgroundRecordingAsksForTheBatteryExemption() {
        scrollTo("Allow background activity")
        compose.onNodeWithText("Allow background activity").performClick()
        val asked = shadowOf(Device.app).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, asked.action)
        // The request names this app through a "package:" URI.
        assertEquals("package:app.ixlefen", asked.dataString)

        // The shadow PowerManager now reports the exemption; cycling the activity through STARTED
        // back to RESUMED makes the screen show the new status, which the scroll below finds.
        shadowOf(Device.app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations("app.ixlefen", true)
        compose.activityRule.scenario.moveToState(androidx.lifecycle.Lifecycle.State.STARTED)
        compose.activityRule.scenario.moveToState(androidx.lifecycle.Lifecycle.State.RESUMED)
        scrollTo("Battery optimisation is off for this app.")
    }
}
