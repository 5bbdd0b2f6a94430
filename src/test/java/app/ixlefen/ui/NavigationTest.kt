/*
 * Walks the real app through its Record, Recordings and Settings destinations and back to Record,
 * identifying each screen by a text it shows; the empty-folder message confirms that Recordings
 * opens on a fresh folder.
 */
package app.ixlefen.ui

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    private val compose = AppRule.create()

    @get:Rule
    val rules = AppRule.chain(AppRule.device(), compose)

    @Test
    fun theThreeDestinations() {
        compose.onNodeWithText("Start recording").assertIsDisplayed()
        compose.onNodeWithText("Recordings").performClick()
        compose.onNodeWithText("No recordings in this folder yet.").assertIsDisplayed()
        compose.onNodeWithText("Settings").performClick()
        compose.onNodeWithText("Language for transcription").assertIsDisplayed()
        compose.onNodeWithText("Record").performClick()
        compose.onNodeWithText("Start recording").assertIsDisplayed()
    }
}
