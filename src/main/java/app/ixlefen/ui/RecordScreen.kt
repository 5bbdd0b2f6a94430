/*
 * Drives recording from one screen. It follows the shared recorder state and shows one of three
 * things: a start button, a starting spinner with cancel, or the running clock with a stop button.
 * Starting always goes through a permission request. Only the launcher callback calls
 * startRecording, and only when microphone access was granted. Stop and cancel both call
 * stopRecording directly. The settings link, the recordings link and the platform's background
 * hint show in every state.
 */
package app.ixlefen.ui

import android.Manifest
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ixlefen.core.RecorderState
import app.ixlefen.core.elapsedRealtimeMillis
import app.ixlefen.core.formatClock
import app.ixlefen.resources.Res
import app.ixlefen.resources.app_name
import app.ixlefen.resources.cancel
import app.ixlefen.resources.nav_settings
import app.ixlefen.resources.not_recording
import app.ixlefen.resources.permission_needed
import app.ixlefen.resources.recording_in_progress
import app.ixlefen.resources.start_recording
import app.ixlefen.resources.starting
import app.ixlefen.resources.stop_recording
import app.ixlefen.resources.tap_to_start
import app.ixlefen.resources.view_recordings
import kotlinx.coroutines.delay
import org.jetbrains.compose.resources.stringResource

/**
 * The title and app bar content are top-level lambdas, so Scaffold receives the same instances on
 * every recomposition.
 */
val appNameTitle: @Composable () -> Unit = {
    Text(stringResource(Res.string.app_name))
}

@OptIn(ExperimentalMaterial3Api::class)
val topAppBarContent: @Composable () -> Unit = {
    TopAppBar(title = appNameTitle)
}

/**
 * Label for the cancel button shown in the Starting state.
 */
val cancelButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(Res.string.cancel))
}

/**
 * Starts and stops recording through the view model, and shows the recorder's state and the
 * elapsed time. Recording starts once the microphone permission is granted; notifications
 * (Android 13+) are asked for at the same time but not required.
 */
@Composable
fun RecordScreen(
    model: MainViewModel,
    snackbarHost: @Composable () -> Unit,
    onRecordings: () -> Unit,
    onSettings: () -> Unit,
) {
    // Read from RecorderState's StateFlow rather than from the view model.
    val state by RecorderState.state.collectAsState()
    // Set by each permission result, and it stays shown until the next request is answered.
    var denied by remember { mutableStateOf(false) }
    val permissions = remember {
        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (API 33, TIRAMISU), so
        // older versions ask for the microphone alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS)
        } else {
            arrayOf(Manifest.permission.RECORD_AUDIO)
        }
    }
    // Only the microphone decides: a missing or false RECORD_AUDIO entry marks the request denied,
    // while a refused notification permission still lets recording start.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
        denied = granted[Manifest.permission.RECORD_AUDIO] != true
        if (!denied) model.startRecording()
    }
    Scaffold(topBar = topAppBarContent, snackbarHost = snackbarHost) { padding ->
        Column(
            Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        ) {
            // Binding the state to s lets the Recording branch read startElapsed through a smart
            // cast.
            when (val s = state) {
                is RecorderState.State.Recording -> {
                    // Ticks while recording; the start is the recorder's own elapsed-realtime mark.
                    var now by remember { mutableLongStateOf(elapsedRealtimeMillis()) }
                    // Keyed on the start mark, so a new session restarts the ticking; now is
                    // remembered inside this branch and resets once the state leaves Recording.
                    LaunchedEffect(s.startElapsed) {
                        while (true) {
                            now = elapsedRealtimeMillis()
                            delay(200)
                        }
                    }
                    Text(
                        stringResource(Res.string.recording_in_progress),
                        color = RecordRed,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    // Elapsed time is now minus the start, both measured in elapsed realtime: now
                    // 125000 and start 5000 give 120000 ms.
                    Text(formatClock(now - s.startElapsed), style = MaterialTheme.typography.displayMedium)
                    // Stop is sent directly; the screen changes only when the recorder's state
                    // flow moves on.
                    Button(
                        onClick = { model.stopRecording() },
                        colors = ButtonDefaults.buttonColors(containerColor = RecordRed),
                    ) {
                        Icon(AppIcons.stop, null)
                        Spacer(Modifier.width(8.dp))
                        Text(stringResource(Res.string.stop_recording))
                    }
                }

                RecorderState.State.Starting -> {
                    Text(stringResource(Res.string.starting), style = MaterialTheme.typography.titleMedium)
                    CircularProgressIndicator()
                    // Cancelling a start that is still in progress uses the same stopRecording
                    // call as Stop.
                    OutlinedButton(onClick = { model.stopRecording() }, content = cancelButtonLabel)
                }

                RecorderState.State.Idle -> {
                    Text(stringResource(Res.string.not_recording), style = MaterialTheme.typography.titleMedium)
                    // Does not start recording itself; it launches the permission request, and the
                    // callback above starts recording.
                    Button(onClick = { launcher.launch(permissions) }) {
                        Icon(AppIcons.mic, null)
                        Spacer(Modifier.width(8.dp))
                        Text(stringResource(Res.string.start_recording))
                    }
                    Hint(stringResource(Res.string.tap_to_start))
                }
            }
            // Shown in any recorder state once a request has come back without microphone access.
            if (denied) {
                Text(stringResource(Res.string.permission_needed), color = MaterialTheme.colorScheme.error)
            }
            // Platform-specific hint text taken from platformTexts.
            Hint(stringResource(platformTexts.backgroundHint))
            TextButton(onClick = onSettings) { Text(stringResource(Res.string.nav_settings)) }
            TextButton(onClick = onRecordings) { Text(stringResource(Res.string.view_recordings)) }
        }
    }
}
