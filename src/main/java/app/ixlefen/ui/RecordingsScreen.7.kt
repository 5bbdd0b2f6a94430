package app.ixlefen.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import app.ixlefen.core.Processor
import app.ixlefen.core.Recording

// Top app bar of the recording detail screen and its action buttons.
@Composable
fun recordingDetailContent(
    recording: Recording,
    inSelection: Boolean,
    onBack: () -> Unit,
    onNavigate: () -> Unit,
    busy: Boolean,
    job: Processor.Job?,
    onShare: () -> Unit,
) {
    // The audio name is clipped to one ellipsized line so a long name cannot wrap the bar.
    TopAppBar(
        title = {
            Text(
                recording.audio.name,
                maxLines = 1, overflow = TextOverflow.Ellipsis
            )
        },
        navigationIcon = {
            if (inSelection) {
                // The close button appears only in selection mode; otherwise the bar has no
                // navigation icon. Its icon has a null content description, so it has no spoken
                // label.
                IconButton(onBack, content = { Icon(Icons.Rounded.Close, null) })
            }
        },
        actions = {
            recordingDetailActions(onNavigate, busy, job, onShare)
        },
    )
}

// Both actions are disabled while busy or while a processing job is running.
@Composable
private fun RowScope.recordingDetailActions(
    onClick: () -> Unit, busy: Boolean, job: Processor.Job?,
    onSecondaryClick: () -> Unit
) {
    // Any non-null job blocks this, whatever that job's own state.
    IconButton(
        onClick = onClick,
        enabled = !busy && job == null,
        content = { Icon(Icons.Rounded.Edit, null) },
    )
    // This is the share action, wired from onShare.
    IconButton(
        onClick = onSecondaryClick,
        enabled = !busy && job == null,
        content = {
            Icon(Icons.Rounded.Share, null)
        },
    )
}
