package app.ixlefen.ui

import android.Manifest
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.ixlefen.MainActivity
import app.ixlefen.platform.AndroidServices
import app.ixlefen.platform.Device
import java.io.File
import org.jetbrains.compose.resources.AndroidContextProvider
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The real app from MainActivity, on a device set up as a phone would be. */
object AppRule {
    fun create() = createAndroidComposeRule<MainActivity>()

    /** Runs before the activity starts: the resources provider, fresh services, the microphone permission. */
    fun device(before: () -> Unit = {}) = object : ExternalResource() {
        override fun before() {
            // Robolectric does not create manifest ContentProviders; compose-resources needs this one.
            Robolectric.setupContentProvider(AndroidContextProvider::class.java)
            AndroidServices::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
            shadowOf(Device.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS)
            before()
        }
    }

    fun chain(device: ExternalResource, compose: org.junit.rules.TestRule): RuleChain = RuleChain.outerRule(device).around(compose)
}

/** A WAV of [samples] in the recordings folder. */
fun wav(name: String, samples: ShortArray): File =
    File(Device.folder.apply { mkdirs() }, name).apply { writeBytes(Device.wavBytes(samples)) }

/** Waits for [text] to show: the app's work runs on threads of its own. */
fun ComposeTestRule.await(text: String, substring: Boolean = false) =
    waitUntil(20_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/** Opens the Recordings screen and the detail pane of [name]. */
fun ComposeTestRule.open(name: String) {
    onNodeWithText("Recordings").performClick()
    await(name)
    onNodeWithText(name).performClick()
}
