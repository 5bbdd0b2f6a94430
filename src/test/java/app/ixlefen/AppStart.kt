package app.ixlefen

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.ixlefen.platform.Device
import app.ixlefen.ui.AppRule
import app.ixlefen.ui.await
import app.ixlefen.ui.wav
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start: the real app from MainActivity on a phone-sized Robolectric device, each destination
 * saved as a PNG in target/screenshots/. Not a test (no Surefire pattern matches the name); run it
 * with `mvn -B test -Dtest=AppStart`. Needs Robolectric's native graphics (x86 and Arm Macs).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class AppStart {
    private val compose = AppRule.create()

    @get:Rule
    val rules = AppRule.chain(AppRule.device {
        wav("Interview.wav", Device.tone(4.0))
        File(Device.folder, "Interview.wav.txt").writeText("The words of the interview.")
        wav("Interview_short.wav", Device.tone(2.0))
    }, compose)

    private fun shot(name: String) {
        compose.waitForIdle()
        val file = File("target/screenshots/$name.png").apply { parentFile.mkdirs() }
        // Drawn in software: Compose's captureToImage waits for a hardware frame Robolectric never commits
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Wrote ${file.absolutePath}")
    }

    @Test
    fun start() {
        shot("1-record")
        compose.onNodeWithText("Recordings").performClick()
        compose.await("Interview.wav")
        shot("2-recordings")
        compose.onNodeWithText("Interview.wav").performClick()
        compose.await("The words of the interview.")
        shot("3-recording")
        compose.onNodeWithText("Settings").performClick()
        shot("4-settings")
    }
}
