package app.ixlefen.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.ixlefen.core.Recording
import app.ixlefen.resources.Res
import app.ixlefen.resources.play
import app.ixlefen.resources.pause
import app.ixlefen.resources.recording_now
import app.ixlefen.resources.shortened
import app.ixlefen.resources.transcript
import org.jetbrains.compose.resources.stringResource

// Draws the content of one recording row: the play or pause button, the title, the details
// line, the tags and the progress bar.
@Composable
fun recordingRowContent(
    isRecording: Boolean,
    recording: Recording,
    progress: Float?,
    isPlaying: Boolean,
    onPlayPause: () -> Unit
) {
    Column(Modifier.padding(vertical = 8.dp)) {
        Row(Modifier.padding(start = 4.dp, end = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The button is disabled while recording, so onPlayPause can't fire then, though the
            // icon still follows isPlaying.
            IconButton(onClick = onPlayPause, enabled = !isRecording) {
                if (isPlaying) Icon(AppIcons.pause, contentDescription = stringResource(Res.string.pause))
                else Icon(AppIcons.playArrow, contentDescription = stringResource(Res.string.play))
            }

            // The weight gives the text the width left after the button, so long titles are cut
            // with an ellipsis.
            Column(Modifier.weight(1f)) {
                Text(
                    recording.audio.name,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // While recording, this line shows the recording text in recordRed and
                // details(recording) is not called.
                Text(
                    if (isRecording) stringResource(Res.string.recording_now) else details(recording),
                    color = if (isRecording) recordRed else MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )

                // The tag row exists only when at least one tag applies, so untagged rows get no
                // empty row and no extra top padding.
                if (recording.transcript != null || recording.isShortened) {
                    // FlowRow wraps the tags onto further lines when the row is narrow.
                    FlowRow(Modifier.padding(top = 4.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        if (recording.isShortened) Tag(AppIcons.fastForward, stringResource(Res.string.shortened))
                        if (recording.transcript != null) Tag(AppIcons.text, stringResource(Res.string.transcript))
                    }
                }
            }
        }

        // A null progress draws no bar at all, while 0 draws an empty bar.
        if (progress != null) {
            // Non-finite progress shows as empty; everything else is clamped to 0..1
            val value = if (progress.isFinite()) progress.coerceIn(0f, 1f) else 0f
            LinearProgressIndicator(
                progress = { value },
                Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 8.dp)
            )
        }
    }
}
