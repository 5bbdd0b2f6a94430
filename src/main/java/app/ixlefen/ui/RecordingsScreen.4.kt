package app.ixlefen.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.ixlefen.core.Recording
import app.ixlefen.resources.Res
import app.ixlefen.resources.no_recordings
import org.jetbrains.compose.resources.stringResource

/**
 * Shows the folder path, a refresh indicator or empty message, and one row per recording. The
 * three ids independently mark the row being recorded, played or selected.
 */
@Composable
private fun RecordingList(
    model: MainViewModel,
    recordingId: String?,
    selectedId: String?,
    onOpen: (Recording) -> Unit,
) {
    val list = model.recordings.collectAsState(emptyList()).value
    val refreshing by model.refreshing.collectAsState(false)
    val folder by model.folder.collectAsState(FolderInfo(""))
    val playingId by model.playingId.collectAsState(null)
    val progress by model.progress.collectAsState(null)
    val playerState = model.playerState.collectAsState(null).value
    Scaffold(
        bottomBar = {
            if (playerState != null) {
                Surface(
                    tonalElevation = 3.dp,
                    shadowElevation = 3.dp,
                ) {
                    // Name of the audio file of the recording that is loaded in the player
                    val name = list.firstOrNull { it.id == playerState.id }?.audio?.name
                    PlayerControls(
                        model,
                        playerState,
                        name,
                        Modifier
                            .fillMaxWidth()
                            .padding(start = 16.dp, end = 4.dp, bottom = 8.dp),
                    )
                }
            }
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            FolderPath(
                path = folder.path,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
            )

            // While a refresh runs with nothing loaded yet, the bar shows above the list branch
            // below, which then lays out an empty list; once any rows exist, no bar is shown.
            if (refreshing && list.isEmpty()) {
                LinearProgressIndicator(modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp))
            }
            // The empty message needs both conditions. Before the flows emit, the initial values
            // (empty list, not refreshing) make it appear briefly.
            if (!refreshing && list.isEmpty()) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(32.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        stringResource(Res.string.no_recordings),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                    )
                }
            } else {
                LazyColumn(
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    items(
                        list,
                        key = { it.id },
                    ) { recording ->
                        val isPlaying = recording.id == playingId
                        RecordingRow(
                            recording = recording,
                            isRecording = recording.id == recordingId,
                            isPlaying = isPlaying,
                            isSelected = recording.id == selectedId,
                            progress = if (isPlaying) progress else null,
                            onPlay = { model.play(recording) },
                            onClick = { onOpen(recording) },
                        )
                    }
                }
            }
        }
    }
}

/**
 * A clickable card for one recording. Selection changes only its container color.
 */
@Composable
private fun RecordingRow(
    recording: Recording,
    isRecording: Boolean,
    isPlaying: Boolean,
    isSelected: Boolean,
    progress: Float?,
    onPlay: () -> Unit,
    onClick: () -> Unit,
) {
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        color = if (isSelected) MaterialTheme.colorScheme.secondaryContainer
        else MaterialTheme.colorScheme.surfaceContainerLow,
    ) {
        RecordingRowContent(progress, onPlay, isRecording, isPlaying, recording)
    }
}
