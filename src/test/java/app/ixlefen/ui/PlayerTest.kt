/*
 * Plays a recording from its detail pane and checks the UI and the player state together: play and
 * pause, a 15-second skip, seeking through the slider's SetProgress action, and a speed chip that
 * is saved to settings. Setup writes talk.wav and registers it with ShadowMediaPlayer, because
 * Robolectric's player needs media info for a data source before it can prepare it.
 */
package app.ixlefen.ui

import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import app.ixlefen.platform.AndroidServices
import app.ixlefen.platform.AndroidSettings
import app.ixlefen.platform.Device
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    private val compose = AppRule.create()

    @get:Rule
    val rules = AppRule.chain(AppRule.device {
        val file = wav("talk.wav", Device.tone(1.0))
        // MediaInfo takes a duration of 60 000 ms and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Device.app, Uri.fromFile(file)), ShadowMediaPlayer.MediaInfo(60_000, 0))
    }, compose)

    @Test
    fun playPauseSeekAndSpeed() {
        val player = AndroidServices.get(Device.app).player
        compose.open("talk.wav")
        compose.onNodeWithText("Play").performClick()
        compose.await("Pause")
        assertTrue(player.state.value!!.isPlaying)

        // While playing, the button is found by its content description; it is scrolled to first
        // because the pane may be taller than the screen.
        compose.onNodeWithContentDescription("Pause").performScrollTo().performClick()
        compose.onNodeWithText("Play").assertExists()
        assertFalse(player.state.value!!.isPlaying)

        val paused = player.positionMs()
        compose.onNodeWithContentDescription("Forward 15 seconds").performScrollTo().performClick()
        compose.onNodeWithText("0:15").assertExists()
        // The player is paused, so no playback time passes and the position grows by exactly 15
        // 000 ms.
        assertEquals(paused + 15_000, player.positionMs())
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(30_000f) }
        compose.onNodeWithText("0:30").assertExists()
        assertEquals(30_000L, player.positionMs())

        compose.onNodeWithText("1.5×").performScrollTo().performClick().assertIsSelected()
        assertEquals(1.5f, player.state.value!!.speed)
        // A new AndroidSettings reads the stored value, which shows the speed was saved and not
        // just held in the player state.
        assertEquals(1.5f, AndroidSettings(Device.app).playbackSpeed)
    }
}
