/*
 * Shows one recording's detail screen, with audio playback and job buttons, its notes, its latest
 * scratch note and its transcript. A local copy of the recording is kept in sync with
 * `model.recordings` by matching `baseName`, so the sections redraw when the list updates. The
 * `model.job` and `model.player` flows decide which buttons are enabled and whether the playback
 * slider and progress bars appear. Clicks either call model methods (`togglePlay`, `transcribe`,
 * `compress`) or the caller's `onBack` and `onAction` callbacks.
 */
package app.ixlefen.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ixlefen.core.FolderEntry
import app.ixlefen.core.Recording
import app.ixlefen.core.UiMessage
import app.ixlefen.resources.Res
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource

/**
 * `onAction` is wired to both the shorten button and the scratch record button, so the caller
 * decides what that action does.
 */
@Composable
private fun RecordingDetail(
    model: MainViewModel,
    recording: Recording,
    onBack: () -> Unit,
    onAction: () -> Unit,
) {
    val job = model.job.collectAsState()
    val player = model.player.collectAsState()
    // Only counts as playing when the player's path equals this recording's absolute audio path;
    // if another recording is playing, this screen still shows the Play button.
    val playing = player.value.playing && player.value.path == recording.audio.absolutePath
    // Only a Concatenate job sets `busy`. Any other running job leaves `busy` false but still
    // disables the shorten, transcribe and M4A buttons, which also require `job.value == null`.
    val busy = job.value?.kind == Processor.Kind.Concatenate
    // Keyed on `recording`, so passing a different recording resets `current` to it.
    var current by remember(recording) { mutableStateOf(recording) }

    // Restarts when `model` or `recording` changes. If the list has no matching `baseName`,
    // `current` keeps its last value. It is assigned only when the match differs by equality,
    // which avoids needless state writes.
    LaunchedEffect(model, recording) {
        model.recordings.collect { list ->
            list.firstOrNull { it.baseName == recording.baseName }?.let { updated ->
                if (updated != current) current = updated
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            OutlinedButton(onClick = onBack) { Text(stringResource(Res.string.back)) }
            Text(current.baseName, style = MaterialTheme.typography.headlineSmall)
        }

        // Audio.
        SectionCard(Res.string.section_audio, AppIcons.headphones) {
            Text(current.audio.name, style = MaterialTheme.typography.bodyMedium)
            // The slider exists only while this recording plays.
            if (playing) AudioSlider(model, current.audio.absolutePath)
            val p = player.value
            // The position/duration label is skipped until the duration is positive, so a zero or
            // unknown duration never shows a timer.
            if (playing && p.duration > 0L) {
                Text(
                    "${formatDuration(p.position)} / ${formatDuration(p.duration)}",
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.primary,
                )
            }
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // The remembered lambda is rebuilt when `current` changes, so it always toggles
                // the latest copy of the recording.
                val play = remember(model, current) { { model.togglePlay(current) } }
                FilledTonalButton(onClick = play, enabled = !busy) {
                    Icon(
                        if (playing) AppIcons.pause else AppIcons.playArrow,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(stringResource(if (playing) Res.string.pause else Res.string.play))
                }
                OutlinedButton(onClick = onAction, enabled = !busy && job.value == null, content = RecordingsScreenSingletons.shortenButtonLabel)
                val onTranscribe = remember(model, current) { { model.transcribe(current) } }
                OutlinedButton(onClick = onTranscribe, enabled = !busy && job.value == null, content = RecordingsScreenSingletons.transcribeButtonLabel)
                // Compression is offered only when the file name does not end in .m4a, compared
                // case-insensitively; for example, "talk.M4A" hides the button.
                if (!current.audio.name.endsWith(".m4a", ignoreCase = true)) {
                    val onCompress = remember(model, current) { {
                        // `canSaveM4a` is checked at click time. If it is false, the user gets a
                        // message instead of a compress call.
                        if (model.canSaveM4a) model.compress(current)
                        else model.showMessage(UiMessage(Res.string.m4a_unavailable))
                    } }
                    OutlinedButton(onClick = onCompress, enabled = !busy && job.value == null, content = RecordingsScreenSingletons.saveM4aButtonLabel)
                }
            }
            // This progress bar tracks only the Concatenate job that `busy` reflects.
            if (busy) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
        }

        // Notes.
        SectionCard(Res.string.section_notes, AppIcons.descriptionOutlined) {
            TextFile(model, current.notes, Res.string.no_notes_yet)
        }

        // Scratch.
        SectionCard(Res.string.section_scratch, AppIcons.androidNote) {
            // The newest scrap is taken as the last element. It is null when the list is empty,
            // and `TextFile` then gets the no_scratch resource.
            val scratch = current.scraps.lastOrNull()
            TextFile(model, scratch, Res.string.no_scratch)
            // This button checks only `busy`, so it stays enabled while a non-Concatenate job
            // runs.
            FilledTonalButton(onClick = onAction, enabled = !busy) {
                Icon(AppIcons.tableNotes, contentDescription = null, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(8.dp))
                Text(stringResource(Res.string.mic_record))
            }
        }

        // Transcript.
        SectionCard(Res.string.section_transcript, AppIcons.textSnippet) {
            // With no transcript, the section offers a transcribe prompt; otherwise it renders the
            // transcript as selectable text.
            when (val t = current.transcript) {
                null -> {
                    Text(
                        stringResource(Res.string.no_transcription_yet),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    val onTranscribe = remember(model, current) { { model.transcribe(current) } }
                    // Unlike the transcribe button in the audio section, this one checks only
                    // `busy`, not whether another job is running.
                    FilledTonalButton(onClick = onTranscribe, enabled = !busy) {
                        Icon(AppIcons.createOutlined, contentDescription = null, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.width(8.dp))
                        Text(stringResource(Res.string.transcribe))
                    }
                    if (busy) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                }
                else -> SelectionContainer {
                    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        // The callback may receive null; only a non-null entry is passed on to
                        // `showEntry`.
                        TranscriptView(model, t) { e ->
                            val entry = e
                            entry?.let { model.showEntry(it) }
                        }
                    }
                }
            }
        }

    }
}
