package app.ixlefen.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ixlefen.core.Recording
import app.ixlefen.resources.Res
import org.jetbrains.compose.resources.stringResource

@Composable
private fun RecordingDetail(
    model: MainViewModel,
    recording: Recording,
    function: () -> Unit,
    expanded: Boolean,
    rowState: State<*>,
    modifier: Modifier = Modifier,
) {
    // These are read once per composition, so every card below works from the same snapshot of
    // recording, player and processing state.
    val isRecording = model.isRecording(recording)
    val state = model.playerState
    val job = model.processing
    // Scaffold padding is applied before the scroll and the 16dp/8dp padding after it, so insets
    // stay fixed while the inner margin scrolls with the content.
    Scaffold(
        modifier = modifier,
        containerColor = MaterialTheme.colorScheme.surface,
    ) { padding ->
        Column(
            Modifier
                .padding(padding)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
        ) {
            // While this recording is in progress, the recording_now label in RecordRed replaces
            // the details line.
            Text(
                if (isRecording) stringResource(Res.string.recording_now) else details(recording),
                color = if (isRecording) RecordRed else MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(16.dp))
            // The row's own content receives the FlowRow scope through this, and its items wrap
            // onto new lines when space runs out.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) { recordingDetailRow(model, recording, isRecording, function, expanded, rowState, this) }
            // The player card appears only when playerState is non-null.
            if (state != null) {
                Spacer(Modifier.height(16.dp))
                Card(
                    Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
                    ),
                ) {
                    PlayerControls(model, state, null, Modifier.padding(start = 16.dp, end = 4.dp, bottom = 12.dp))
                }
            }
            // The progress card and its cancel button appear only while processing is non-null.
            if (job != null) {
                Spacer(Modifier.height(16.dp))
                Card(
                    Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.secondaryContainer,
                    ),
                ) {
                    Column(Modifier.padding(16.dp)) {
                        Text(
                            stringResource(job.task.label(), job.fileName),
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        Spacer(Modifier.height(8.dp))
                        // Non-finite progress values are shown as empty
                        val progress = job.progress.takeIf { it.isFinite() }?.coerceIn(0f, 1f) ?: 0f
                        // Out-of-range values are clamped before drawing, so 1.3 shows a full bar
                        // and -0.2 an empty one.
                        LinearProgressIndicator(
                            progress = { progress },
                            modifier = Modifier.fillMaxWidth(),
                        )
                        TextButton(
                            onClick = { model.cancelProcessing() },
                            modifier = Modifier.align(Alignment.End),
                        ) { Text(stringResource(Res.string.cancel)) }
                    }
                }
            }
            Spacer(Modifier.height(24.dp))
            Text(
                stringResource(Res.string.transcript),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.titleMedium,
            )
            Spacer(Modifier.height(8.dp))
            TextFile(model, recording.transcript, Res.string.no_transcript)
            Spacer(Modifier.height(24.dp))
        }
    }
}
