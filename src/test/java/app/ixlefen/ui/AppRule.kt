package app.ixlefen.ui

import android.Manifest
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import app.ixlefen.MainActivity
import app.ixlefen.platform.AndroidServices
import app.ixlefen.platform.Device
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
