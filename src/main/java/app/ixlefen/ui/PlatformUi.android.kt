/*
 * Supplies the Android side of the shared UI: platform texts, dynamic colours, back handling,
 * system pickers and the battery-optimisation settings row. The pickers wrap Activity Result
 * launchers and pass each chosen URI on as a string, so the callers never handle a Uri.
 * BackgroundRecordingSettings reads the exemption on every resume and, when it is missing, starts
 * the system request. The user's answer is picked up by that same resume read after they return.
 */
package app.ixlefen.ui

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Text
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LifecycleResumeEffect
import app.ixlefen.resources.Res
import app.ixlefen.resources.background_hint_android
import app.ixlefen.resources.battery_button
import app.ixlefen.resources.battery_info
import app.ixlefen.resources.battery_ok
import app.ixlefen.resources.folder_default_android
import app.ixlefen.resources.folder_hint_android
import org.jetbrains.compose.resources.stringResource

/**
 * Top-level value, so the button receives the same content lambda instance on every recomposition.
 */
val batteryButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(Res.string.battery_button))
}

/**
 * Android-specific string resources for hints that the shared screens show, for example the
 * background hint on the record screen.
 */
val platformTexts = PlatformTexts(
    backgroundHint = Res.string.background_hint_android,
    folderDefault = Res.string.folder_default_android,
    folderHint = Res.string.folder_hint_android,
)

/** The device's dynamic colours (Android 12+), else null. */
@Composable
fun platformColorScheme(dark: Boolean): ColorScheme? {
    // Dynamic colour APIs need Android 12 (API 31, S), so older devices get null.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return null
    val context = LocalContext.current
    return if (dark) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
}

@Composable
fun PlatformBackHandler(enabled: Boolean, onBack: () -> Unit) = BackHandler(enabled, onBack)

/** Opens the system folder picker; the picked tree URI goes to [onPicked] as a string. */
@Composable
fun rememberFolderPicker(onPicked: (String) -> Unit): () -> Unit {
    // A cancelled picker delivers a null URI, and then onPicked is not called.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        uri?.let { onPicked(it.toString()) }
    }
    // A null input starts the tree picker without an initial folder.
    return { launcher.launch(null) }
}

/** Opens the system file picker for a model zip; its URI goes to [onPicked] as a string. */
@Composable
fun rememberModelZipPicker(onPicked: (String) -> Unit): () -> Unit {
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { onPicked(it.toString()) }
    }
    // Limits the picker to the zip MIME type.
    return { launcher.launch(arrayOf("application/zip")) }
}

/** Battery optimisation: says when the app is exempt, else offers to ask for the exemption. */
@Composable
fun BackgroundRecordingSettings() {
    val context = LocalContext.current
    val power = context.getSystemService(PowerManager::class.java)
    // Starts false, so the info text and button show until the first resume read runs.
    var exempt by remember { mutableStateOf(false) }
    // Read again on each resume, so the answer from the system dialog shows on return.
    LifecycleResumeEffect(power) {
        // A null PowerManager counts as not exempt.
        exempt = power?.isIgnoringBatteryOptimizations(context.packageName) == true
        onPauseOrDispose {}
    }
    if (exempt) {
        Hint(stringResource(Res.string.battery_ok))
    } else {
        Hint(stringResource(Res.string.battery_info))
        // Asks the system to exempt this package; the choice is read back by the resume effect
        // above.
        FilledTonalButton(
            onClick = {
                context.startActivity(
                    Intent(
                        Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                        Uri.parse("package:${context.packageName}"),
                    ),
                )
            },
            content = batteryButtonLabel,
        )
    }
}
