/*
 * Draws the detail screen for one recording: a top bar with its name, details, back, rename and
 * delete, then metadata tags, a trash banner, any player error, and a player card holding
 * play/pause, the waveform, skip buttons and processing actions. Two shared state flows feed it,
 * vm.player and Processor.job, and each is narrowed to this recording, the player by id and the
 * job by audio file name. State that belongs to another recording therefore neither shows here nor
 * gates anything. Each enabled flag combines isRecording, the recorder from the composition local,
 * trash status, that narrowed job and whether a transcript or summary exists.
 */
package app.ixlefen.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.ixlefen.core.Processor
import app.ixlefen.core.Recording
import app.ixlefen.core.formatDateTime
import app.ixlefen.core.formatDuration
import app.ixlefen.core.formatFileSize
import app.ixlefen.resources.Res
import app.ixlefen.resources.action_back
import app.ixlefen.resources.delete
import app.ixlefen.resources.forward_sym
import app.ixlefen.resources.no_recordings
import app.ixlefen.resources.recently_deleted
import app.ixlefen.resources.rename
import app.ixlefen.resources.rewind_sym
import app.ixlefen.resources.select_recording
import app.ixlefen.resources.shorten
import app.ixlefen.resources.summary
import app.ixlefen.resources.transcript
import app.ixlefen.ui.components.WavyWaveform
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import org.jetbrains.compose.resources.stringResource

/**
 * Opts in to the experimental Material 3, layout and Material 3 expressive APIs this screen calls.
 * Without it, the compiler reports their use as needing opt-in.
 */
@OptIn(
    ExperimentalMaterial3Api::class,
    ExperimentalLayoutApi::class,
    ExperimentalMaterial3ExpressiveApi::class
)
/**
 * Detail pane for one recording. Actions are gated on the isRecording flag passed in and on
 * whether the current processor job is for this file.
 */
@Composable
private fun RecordingDetail(
    vm: MainViewModel,
    rec: Recording,
    isRecording: Boolean,
    showBack: Boolean,
    snackbarHost: @Composable () -> Unit,
    onBack: () -> Unit,
    onRename: () -> Unit,
    onDelete: () -> Unit,
    onShorten: () -> Unit
) {
    // Collected as state, so any change to the shared player state recomposes this screen. The
    // value may be null when there is no player.
    val playerState by vm.player.collectAsState()
    // Read from the Processor object directly rather than through vm. Collecting it here means
    // this screen recomposes whenever a job starts or ends anywhere in the app.
    val currentJob by Processor.job.collectAsState()
    // The processor runs one job across the app; it counts here only when it targets this
    // recording's file, matched by name. A job for another file leaves these actions enabled.
    val job = currentJob?.takeIf { it.fileName == rec.audio.name }
    // Player state is shared between recordings; a state for another id is treated as no player,
    // so this screen shows stopped at position 0.
    val player = playerState?.takeIf { it.id == rec.id }
    // True only when the narrowed player exists and reports isPlaying true. A null player makes
    // the isPlaying comparison false rather than null.
    val isPlaying = player?.id == rec.id && player?.isPlaying == true
    // Scaffold lays out the top bar and the snackbar host around the content. The content applies
    // the padding it is given first, so it starts below the bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        // Kept to one line and cut with an ellipsis, so a long name cannot push
                        // the details line out of the bar.
                        Text(
                            rec.name,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        // The second title line holds the text from details(rec), in small type
                        // and a muted color.
                        Text(
                            details(rec),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                },
                navigationIcon = {
                    if (showBack) {
                        // Shown only when showBack is true; otherwise the bar has no navigation
                        // icon.
                        IconButton(onClick = onBack) {
                            // The string is the content description that accessibility services
                            // read for this icon.
                            Icon(AppIcons.back, stringResource(Res.string.action_back))
                        }
                    }
                },
                actions = {
                    IconButton(
                        onClick = onRename,
                        enabled = !isRecording && job == null
                    ) {
                        // Rename is disabled while recording or while a job runs on this file. A
                        // job on another file leaves it enabled.
                        Icon(
                            AppIcons.edit,
                            stringResource(Res.string.rename)
                        )
                    }
                    IconButton(
                        onClick = onDelete,
                        enabled = !isRecording
                    ) {
                        // Delete waits only for recording to stop; a running job on this file does
                        // not disable it. Its icon is tinted in the error color.
                        Icon(
                            AppIcons.delete,
                            stringResource(Res.string.delete),
                            tint = MaterialTheme.colorScheme.error
                        )
                    }
                })
        },
        snackbarHost = snackbarHost
    ) { padding ->
        Column(
            Modifier.padding(padding).fillMaxSize()
                .verticalScroll(rememberScrollState()).padding(horizontal = 20.dp)
        ) {
            Spacer(Modifier.height(12.dp))
            // Tags wrap onto further lines when they do not fit the width, with 6 dp between tags
            // in both directions.
            FlowRow(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // The date comes from the audio's modified value, formatted by formatDateTime.
                Tag(
                    AppIcons.calendar,
                    formatDateTime(rec.audio.modified)
                )
                // Left out when durationMs is null.
                rec.durationMs?.let { Tag(AppIcons.clock, formatDuration(it)) }
                // Always shown, using the audio file's size.
                Tag(
                    AppIcons.fileDocument,
                    formatFileSize(rec.audio.size)
                )
                // Appears only when the format is known; the sample rate is printed as is, for
                // example "… · 44100 Hz".
                rec.format?.let { Tag(AppIcons.audio, "$it · ${rec.sampleRate} Hz") }
                // Shows the stored total of audio, transcript and summary; for example 1000 + 200
                // + 50 gives 1250 bytes passed to formatBytes.
                rec.dbSize?.let { s ->
                    Tag(
                        AppIcons.transcript,
                        formatBytes(s.audio + s.transcript + s.summary)
                    )
                }
            }
            Spacer(Modifier.height(16.dp))
            // Trashed recordings get a banner, and their shorten, transcript and summary actions
            // are disabled below.
            if (rec.isTrash) {
                // Centered, in the error color and label style, directly above the error text and
                // player card.
                Text(
                    stringResource(Res.string.recently_deleted),
                    Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.labelMedium
                )
                Spacer(Modifier.height(2.dp))
            }
            // Only an error from this recording's player is shown; one from another recording's
            // playback is hidden.
            player?.takeIf { it.id == rec.id }?.error?.let {
                // The error string is drawn as is, in small type and the error color.
                Text(
                    it,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            Spacer(Modifier.height(8.dp))

            // player card
            val dotBase = MaterialTheme.colorScheme.surfaceContainer
            // The card uses primaryContainer colors. dotBase is read just before it from
            // surfaceContainer and becomes the waveform's first base color.
            ElevatedCard(
                Modifier.fillMaxWidth(),
                colors = CardDefaults.elevatedCardColors(
                    containerColor = MaterialTheme.colorScheme.primaryContainer,
                    contentColor = MaterialTheme.colorScheme.onPrimaryContainer
                )
            ) {
                Column(
                    Modifier.padding(12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The recorder from the composition local is checked as well as isRecording,
                    // so playback stays off while either reports recording.
                    val recorderState = LocalRecorderProvider.current
                    // Calls vm.playPause with this recording. The button is 56 dp and uses the
                    // primary colors. Only recording state disables it, so a job on this file does
                    // not block playback.
                    IconButton(
                        onClick = { vm.playPause(rec) },
                        enabled = !isRecording && !recorderState.isRecording,
                        colors = IconButtonDefaults.iconButtonColors(
                            containerColor = MaterialTheme.colorScheme.primary,
                            contentColor = MaterialTheme.colorScheme.onPrimary
                        ),
                        shapes = IconButtonDefaults.shapes(),
                        modifier = Modifier.size(56.dp)
                    ) {
                        // Shows pause while isPlaying is true and play otherwise. The null
                        // description marks the icon as decorative.
                        Icon(if (isPlaying) AppIcons.pause else AppIcons.play, null)
                    }
                    // Falls back to 0 when the player belongs to another recording, so the
                    // waveform shows nothing played.
                    val pos = if (player?.id == rec.id) player!!.position else 0L
                    // The waveform takes weight(1f), so it fills whatever width the button group
                    // to its right leaves.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Receives the recording's own peaks as x and the player's peaks, which
                        // are null when another recording plays. Duration falls back to 0 in that
                        // case. The four colors in bases come from the theme.
                        WavyWaveform(
                            x = rec.peaks,
                            peaks = player?.peaks,
                            position = pos,
                            duration = player?.duration ?: 0L,
                            bases = listOf(
                                dotBase,
                                MaterialTheme.colorScheme.errorContainer,
                                MaterialTheme.colorScheme.onSecondaryContainer,
                                MaterialTheme.colorScheme.primaryContainer
                            ),
                            modifier = Modifier.weight(1f).padding(end = 16.dp)
                        )
                        // No row holds more than four buttons. When all five are shown (rewind,
                        // forward, shorten, transcript, summary), the fifth wraps to a new row.
                        FlowRow(
                            Modifier.padding(top = 4.dp),
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            maxItemsInEachRow = 4
                        ) {
                            // Passes pos as read at the last recomposition together with a −1000
                            // ms Duration. For example, a pos of 5000 gives vm.skip(5000, −1s).
                            // When another recording plays, pos is 0.
                            AssistOp(
                                label = stringResource(Res.string.rewind_sym),
                                onClick = { vm.skip(pos, -1_000L.toDuration(DurationUnit.MILLISECONDS)) },
                                icon = AppIcons.backward
                            )
                            // The same as rewind, but with +1000 ms. A pos of 5000 gives
                            // vm.skip(5000, 1s).
                            AssistOp(
                                label = stringResource(Res.string.forward_sym),
                                onClick = { vm.skip(pos, 1_000L.toDuration(DurationUnit.MILLISECONDS)) },
                                icon = AppIcons.forward
                            )
                            // Shorten is offered only when the file exceeds
                            // Limits.AVC_WHISPER_LIMIT, and is disabled for trashed files, while
                            // recording or while a job runs on this file.
                            if (rec.audio.size > Limits.AVC_WHISPER_LIMIT) {
                                // Disabled while recording (by either flag), for trashed files or
                                // while a job runs on this file. Clicking it only calls the
                                // onShorten callback.
                                AssistOp(
                                    label = stringResource(Res.string.shorten),
                                    onClick = onShorten,
                                    enabled = !isRecording && !rec.isTrash
                                            && job == null && !recorderState.isRecording,
                                    icon = AppIcons.scissors
                                )
                            }
                            // Transcript and summary appear only when a config exists and AI is
                            // not locked.
                            if (vm.hasConfig && !vm.aiLocked) {
                                // Enabled only while no transcript exists. Since enabled also
                                // needs job == null, a button showing loading is always disabled.
                                AssistOp(
                                    label = stringResource(Res.string.transcript),
                                    onClick = { vm.transcribe(rec) },
                                    enabled = !isRecording && !rec.isTrash
                                            && !rec.hasTranscript && job == null,
                                    loading = job != null
                                            && job.kind == Processor.Kind.TRANSCRIBE,
                                    icon = AppIcons.transcript,
                                    container = MaterialTheme.colorScheme.onSecondaryContainer,
                                    content = MaterialTheme.colorScheme.secondaryContainer
                                )
                                // A summary needs a transcript first and is offered once; after
                                // both exist, neither button is enabled.
                                AssistOp(
                                    label = stringResource(Res.string.summary),
                                    onClick = { vm.summarize(rec) },
                                    enabled = !isRecording && !rec.isTrash
                                            && rec.hasTranscript && !rec.hasSummary && job == null,
                                    loading = job != null
                                            && job.kind == Processor.Kind.SUMMARIZE,
                                    icon = AppIcons.summary,
                                    container = MaterialTheme.colorScheme.onSecondaryContainer,
                                    content = MaterialTheme.colorScheme.secondaryContainer
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
