package app.ixlefen.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.adaptive.ExperimentalMaterial3AdaptiveApi
import androidx.compose.material3.adaptive.layout.AnimatedPane
import androidx.compose.material3.adaptive.layout.ListDetailPaneScaffold
import androidx.compose.material3.adaptive.layout.ListDetailPaneScaffoldRole
import androidx.compose.material3.adaptive.layout.PaneAdaptedValue
import androidx.compose.material3.adaptive.layout.ThreePaneScaffoldPaneScope
import androidx.compose.material3.adaptive.navigation.ThreePaneScaffoldNavigator
import androidx.compose.material3.adaptive.navigation.rememberListDetailPaneScaffoldNavigator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.ixlefen.core.CleanOptions
import app.ixlefen.core.FolderEntry
import app.ixlefen.core.FolderInfo
import app.ixlefen.core.PlayerState
import app.ixlefen.core.Processor
import app.ixlefen.core.RecorderState
import app.ixlefen.core.Recording
import app.ixlefen.core.UiMessage
import app.ixlefen.core.formatDateTime
import app.ixlefen.core.formatDuration
import app.ixlefen.core.formatFileSize
import app.ixlefen.resources.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource

// Placeholder composable lambda used where no snackbar host is wanted.
private val NoSnackbarHost: @Composable () -> Unit = { }

/**
 * Lays out the recordings list and detail panes and shows the rename, shorten and
 * delete dialogs for the recording they are opened for.
 */
@OptIn(ExperimentalMaterial3AdaptiveApi::class)
@Composable
fun RecordingsScreen(
    vm: MainViewModel,
    snackbarHost: @Composable () -> Unit,
    onBackToStart: () -> Unit
) {
    val recordings by vm.recordings.collectAsState()
    val recorderStateNow = recorderStateFrom(RecorderState.state.collectAsState())
    // Null unless a recording is in progress; the panes get it from here rather than reading
    // recorder state themselves.
    val fileName =
        (recorderStateNow as? RecorderState.State.Recording)?.fileName
    val navigator = rememberListDetailPaneScaffoldNavigator<String>()
    val scope = rememberCoroutineScope()
    val contentKey = navigator.currentDestination?.contentKey
    // Null when no detail destination is set or its id is no longer in the list, for example after
    // the recording is removed.
    val rec = recordings.firstOrNull { it.id == contentKey }
    val listExpanded =
        navigator.scaffoldValue[ListDetailPaneScaffoldRole.List] == PaneAdaptedValue.Expanded
    // On wide layouts both panes can be expanded at once, so this is not the negation of
    // listExpanded.
    val detailExpanded =
        navigator.scaffoldValue[ListDetailPaneScaffoldRole.Detail] == PaneAdaptedValue.Expanded
    // The player bar is hidden while the detail pane already shows the playing recording
    val player = playerStateFrom(vm.player.collectAsState()).let { p ->
        if (p == null || detailExpanded && p.id == contentKey) null else p
    }
    /** Holds the recording whose rename dialog is currently open, if any. */
    val renameState = remember { mutableStateOf<Recording?>(null) }
    /** Holds the recording awaiting deletion confirmation, if any. */
    val deleteState = remember { mutableStateOf<Recording?>(null) }
    /** Holds the recording whose shorten dialog is open, if any. */
    val shortenState = remember { mutableStateOf<Recording?>(null) }

    // Keyed on the navigator so collection restarts if a new navigator is remembered; each id from
    // vm.select opens the detail pane for that recording.
    LaunchedEffect(navigator) {
        vm.select.collect(RecordingsNavigationCollector(navigator))
    }
    // The handler is enabled only when the navigator has no pane history to go back through, so
    // Back leaves this screen only from its first destination; otherwise the handler below steps
    // the navigator back.
    PlatformBackHandler(!navigator.canNavigateBack()) {
        onBackToStart()
    }
    // A plain ListDetailPaneScaffold does not take Back itself, so its navigator is stepped back here.
    PlatformBackHandler(navigator.canNavigateBack()) { scope.launch { navigateBackFromDetail(navigator) } }
    ListDetailPaneScaffold(
        directive = navigator.scaffoldDirective,
        value = navigator.scaffoldValue,
        listPane = {
            listPane(
                vm,
                fileName,
                detailExpanded,
                contentKey,
                player,
                listExpanded,
                snackbarHost,
                scope,
                navigator,
                recordings
            )
        },
        detailPane = {
            detailPane(
                rec,
                vm,
                fileName,
                listExpanded,
                snackbarHost,
                scope,
                navigator,
                recordings,
                renameState,
                deleteState,
                shortenState
            )
        })
    // Each dialog is shown only while its holder is non-null; dismissing it sets the holder back
    // to null.
    renameState.value?.let { target ->
        RenameDialog(
            recording = target,
            onDismiss = { renameState.value = null },
            onConfirm = { name ->
                renameConfirm(vm, target, renameState, name)
            }
        )
    }

    shortenState.value?.let { target ->
        ShortenDialog(
            vm,
            recording = target,
            onDismiss = { shortenState.value = null },
            onConfirm = { options -> shortenConfirm(vm, target, shortenState, options) }
        )
    }
    deleteState.value?.let { target ->
        AlertDialog(
            onDismissRequest = { deleteState.value = null },
            confirmButton = {
                TextButton(onClick = {
                    deleteConfirm(vm, target, contentKey, scope, deleteState, navigator)
                }, content = RecordingsScreenSingletons.deleteButtonLabel)
            },
            dismissButton = {
                TextButton(onClick = { deleteState.value = null }, content = RecordingsScreenSingletons.deleteCancelButtonLabel)
            },
            icon = RecordingsScreenSingletons.deleteDialogIcon,
            title = RecordingsScreenSingletons.deleteDialogTitle,
            text = { Text(stringResource(Res.string.delete_confirm, target.audio.name)) }
        )
    }
}

/**
 * List pane: the recordings, with the selection highlighted while both panes show.
 */
@OptIn(ExperimentalMaterial3AdaptiveApi::class)
@Composable
private fun ThreePaneScaffoldPaneScope.listPane(
    model: MainViewModel,
    activeRecordingName: String?,
    detailExpanded: Boolean,
    selectedId: String?,
    playerState: PlayerState?,
    listVisible: Boolean,
    snackbarHost: @Composable () -> Unit,
    scope: CoroutineScope,
    navigator: ThreePaneScaffoldNavigator<String>,
    recordings: List<Recording>,
) {
    // Both panes side by side: the list highlights the selection and carries the snackbar.
    val twoPane = listVisible && detailExpanded
    AnimatedPane {
        RecordingList(
            model = model,
            recordings = recordings,
            activeRecordingName = activeRecordingName,
            highlightedId = if (twoPane) selectedId else null,
            playerState = playerState,
            snackbarHost = if (!listVisible) NoSnackbarHost else snackbarHost,
            onSelect = { rec ->
                // Re-selecting the shown recording only navigates when the detail is not already visible.
                if (rec.id != selectedId || !twoPane) {
                    // navigateTo suspends, so it runs in the composition's scope rather
                    // than in the click callback.
                    scope.launch { showRecordingDetail(navigator, rec) }
                }
            },
        )
    }
}

/**
 * Detail pane: the selected recording, or the empty view when none is selected.
 */
@OptIn(ExperimentalMaterial3AdaptiveApi::class)
@Composable
private fun ThreePaneScaffoldPaneScope.detailPane(
    selected: Recording?,
    model: MainViewModel,
    activeRecordingName: String?,
    twoPane: Boolean,
    snackbarHost: @Composable () -> Unit,
    scope: CoroutineScope,
    navigator: ThreePaneScaffoldNavigator<String>,
    recordings: List<Recording>,
    renameTarget: MutableState<Recording?>,
    deleteTarget: MutableState<Recording?>,
    shortenTarget: MutableState<Recording?>,
) {
    AnimatedPane {
        if (selected == null) {
            // Tells the empty view whether any recordings exist to pick from.
            EmptyDetail(recordings.isNotEmpty())
        } else {
            RecordingDetail(
                model = model,
                recording = selected,
                isRecording = selected.audio.name == activeRecordingName,
                backVisible = !twoPane,
                snackbarHost = if (twoPane) NoSnackbarHost else snackbarHost,
                onBack = { scope.launch { navigateBackFromDetail(navigator) } },
                onRename = {
                    setRecording(renameTarget, selected)
                },
                onDelete = {
                    setRecording(deleteTarget, selected)
                },
                onShorten = {
                    setRecording(shortenTarget, selected)
                },
            )
        }
    }
}

// The dialogs work on the recording captured when they opened, even if the list refreshes
// meanwhile.
private fun renameConfirm(
    model: MainViewModel,
    recording: Recording,
    renameTarget: MutableState<Recording?>,
    newName: String,
) {
    setRecording(renameTarget, null)
    model.rename(recording, newName)
}

private fun shortenConfirm(
    model: MainViewModel,
    recording: Recording,
    shortenTarget: MutableState<Recording?>,
    options: CleanOptions,
) {
    setRecording(shortenTarget, null)
    model.shorten(recording, options)
}

@OptIn(ExperimentalMaterial3AdaptiveApi::class)
private fun deleteConfirm(
    model: MainViewModel,
    recording: Recording,
    selectedId: String?,
    scope: CoroutineScope,
    deleteTarget: MutableState<Recording?>,
    navigator: ThreePaneScaffoldNavigator<String>,
) {
    setRecording(deleteTarget, null)
    model.delete(recording)
    // The shown recording is gone, so leave its detail pane.
    if (recording.id == selectedId) {
        scope.launch { navigateBackFromDetail(navigator) }
    }
}

/**
 * List pane with refresh action, player bar and the recording rows.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun RecordingList(
    model: MainViewModel,
    recordings: List<Recording>,
    activeRecordingName: String?,
    highlightedId: String?,
    playerState: PlayerState?,
    snackbarHost: @Composable (() -> Unit),
    onSelect: (Recording) -> Unit,
) {
    val refreshing by model.loading.collectAsState()
    val folder by model.folder.collectAsState()
    val currentPlaybackState by model.player.collectAsState()
    // The processing job comes from the shared Processor, not from the view model.
    val currentJob by Processor.job.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(
                title = RecordingsScreenSingletons.recordingsTitle,
                actions = {
                    IconButton(onClick = { model.refresh() }, content = RecordingsScreenSingletons.refreshIcon)
                },
            )
        },
        bottomBar = {
            recordingListPlayerBar(playerState, model, recordings)
        },
        snackbarHost = snackbarHost,
    ) { padding ->
        recordingListBody(
            recordings,
            activeRecordingName,
            currentPlaybackState,
            highlightedId,
            currentJob,
            model,
            onSelect,
            folder,
            refreshing,
            padding,
        )
    }
}

/**
 * The player bar under the list, while something is loaded in the player.
 */
@Composable
private fun recordingListPlayerBar(playerState: PlayerState?, model: MainViewModel, list: List<Recording>) {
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
}

/**
 * Shows the folder path, a refresh indicator or empty message, and one row per recording. The
 * three values independently mark the row being recorded, played or selected.
 */
@Composable
private fun recordingListBody(
    list: List<Recording>,
    activeName: String?,
    state: PlayerState?,
    highlightedId: String?,
    job: Processor.Job?,
    vm: MainViewModel,
    onSelect: (Recording) -> Unit,
    folder: FolderInfo,
    refreshing: Boolean,
    padding: PaddingValues,
) {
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
                ) { r ->
                    RecordingRow(
                        recording = r,
                        isRecording = r.audio.name == activeName,
                        isPlaying = state?.id == r.id && state.isPlaying,
                        isSelected = r.id == highlightedId,
                        progress = (job?.takeIf { j -> j.fileName == r.audio.name })?.progress,
                        onPlay = { vm.togglePlay(r) },
                        onClick = { onSelect(r) },
                    )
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
        recordingRowContent(isRecording, recording, progress, isPlaying, onPlay)
    }
}

/** The recordings folder, on one line. */
@Composable
private fun FolderPath(path: String, modifier: Modifier = Modifier) {
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        Icon(AppIcons.folder, null, Modifier.size(16.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.width(6.dp))
        Text(
            path,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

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
                // While recording, this line shows the recording text in RecordRed and
                // details(recording) is not called.
                Text(
                    if (isRecording) stringResource(Res.string.recording_now) else details(recording),
                    color = if (isRecording) RecordRed else MaterialTheme.colorScheme.onSurfaceVariant,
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

/**
 * The icon has no content description; the label text carries the meaning for accessibility.
 */
@Composable
private fun Tag(icon: ImageVector, label: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(
            icon,
            null,
            Modifier.size(14.dp),
            tint = MaterialTheme.colorScheme.primary
        )
        Spacer(Modifier.width(4.dp))
        Text(
            label,
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelSmall
        )
    }
}

/**
 * Builds the one-line subtitle under the title: date, then duration, then file size.
 */
private fun details(rec: Recording): String {
    val parts = mutableListOf<String>()
    // A modified time of 0 or less is left out of the subtitle. The calendar tag below formats it
    // without this check.
    if (rec.audio.modified > 0) {
        parts += formatDateTime(rec.audio.modified)
    }
    rec.durationMs?.let { parts += formatDuration(it) }
    parts += formatFileSize(rec.audio.size)
    // Parts are joined with a spaced middle dot, so three parts give "A  ·  B  ·  C", and a
    // missing date or duration just shortens the line.
    return parts.joinToString("  ·  ")
}

@Composable
private fun EmptyDetail(hasRecordings: Boolean) {
    Box(Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(
                AppIcons.library,
                null,
                Modifier.size(48.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Spacer(Modifier.height(12.dp))
            Text(
                stringResource(if (hasRecordings) Res.string.select_recording else Res.string.no_recordings),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                modifier = Modifier.widthIn(max = 360.dp)
            )
        }
    }
}

// Top app bar of the recording detail screen and its action buttons.
@OptIn(ExperimentalMaterial3Api::class)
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

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun RecordingDetail(
    model: MainViewModel,
    recording: Recording,
    isRecording: Boolean,
    backVisible: Boolean,
    snackbarHost: @Composable () -> Unit,
    onBack: () -> Unit,
    onRename: () -> Unit,
    onDelete: () -> Unit,
    onShorten: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // These are read once per composition, so every card below works from the same snapshot of
    // recording, player and processing state.
    // The player card shows only while this recording is the one loaded.
    val state = model.player.collectAsState().value?.takeIf { it.id == recording.id }
    val jobState = Processor.job.collectAsState()
    val job = jobState.value
    // Scaffold padding is applied before the scroll and the 16dp/8dp padding after it, so insets
    // stay fixed while the inner margin scrolls with the content.
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        recording.audio.name,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                },
                navigationIcon = {
                    if (backVisible) {
                        IconButton(onClick = onBack, content = RecordingsScreenSingletons.backIcon)
                    }
                },
                actions = {
                    IconButton(
                        onClick = onRename,
                        enabled = !isRecording && job == null,
                        content = RecordingsScreenSingletons.renameIcon,
                    )
                    IconButton(
                        onClick = onDelete,
                        enabled = !isRecording,
                        content = RecordingsScreenSingletons.deleteIcon,
                    )
                })
        },
        snackbarHost = snackbarHost,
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
            ) { recordingDetailRow(model, recording, isRecording, onShorten, state?.isPlaying == true, jobState, this) }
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

/**
 * The detail pane's actions: play or pause, shorten, transcribe, and save as M4A for files not
 * already M4A. [busy] (a recording in progress) disables them all; a running job disables all
 * but play and pause.
 */
@Composable
private fun recordingDetailRow(
    model: MainViewModel,
    current: Recording,
    busy: Boolean,
    onShorten: () -> Unit,
    playing: Boolean,
    job: State<Processor.Job?>,
    scope: FlowRowScope,
) {
    // Keyed on current so the click acts on the latest copy, not the one first shown.
    val play = remember(model, current) { { model.togglePlay(current) } }
    // Play and pause stay available while a job runs.
    FilledTonalButton(onClick = play, enabled = !busy) {
        Icon(
            if (playing) AppIcons.pause else AppIcons.playArrow,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(8.dp))
        Text(stringResource(if (playing) Res.string.pause else Res.string.play))
    }
    OutlinedButton(onClick = onShorten, enabled = !busy && job.value == null, content = RecordingsScreenSingletons.shortenButtonLabel)
    val onTranscribe = remember(model, current) { { model.transcribe(current) } }
    OutlinedButton(onClick = onTranscribe, enabled = !busy && job.value == null, content = RecordingsScreenSingletons.transcribeButtonLabel)
    // Compress is offered only for files not ending in .m4a, ignoring case, so
    // "take.M4A" hides it.
    if (!current.audio.name.endsWith(".m4a", ignoreCase = true)) {
        val onCompress = remember(model, current) { {
            // canSaveM4a is read at click time. When it is false, a message is shown
            // instead of starting compression.
            if (model.canSaveM4a) model.compress(current)
            else model.showMessage(UiMessage(Res.string.m4a_unavailable))
        } }
        OutlinedButton(onClick = onCompress, enabled = !busy && job.value == null, content = RecordingsScreenSingletons.saveM4aButtonLabel)
    }
}

/** The status line of a running job, e.g. "Transcribing take.wav". */
private fun Processor.Task.label(): StringResource = when (this) {
    Processor.Task.Transcribe -> Res.string.transcribing
    Processor.Task.Shorten -> Res.string.shortening
    Processor.Task.Compress -> Res.string.compressing
}

@Composable
private fun TextFile(model: MainViewModel, entry: FolderEntry?, emptyRes: StringResource) {
    // With no file, only the hint appears and nothing is read.
    if (entry == null) {
        Hint(stringResource(emptyRes))
        return
    }
    // Keyed on id and modified time, so a changed file resets the text to null. The spinner shows
    // until the new read finishes.
    val content = remember(entry.id, entry.modified) { mutableStateOf<String?>(null) }
    LaunchedEffect(entry.id, entry.modified) {
        content.value = model.readText(entry)
    }
    when (val text = content.value) {
        null -> CircularProgressIndicator(Modifier.size(24.dp))
        else -> SelectionContainer { Text(text, style = MaterialTheme.typography.bodyLarge) }
    }
}

// ── Dialogs ─────────────────────────────────────────────────────────────────

@Composable
private fun RenameDialog(
    recording: Recording,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
) {
    // Remembered without a key, so the field starts from baseName once. Later changes to recording
    // do not overwrite what was typed.
    val text = remember { mutableStateOf(recording.baseName) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { renameConfirm(onConfirm, text) },
        dismissButton = { cancelButton(onDismiss) },
        title = RecordingsScreenSingletons.renameDialogTitle,
        text = { renameField(text, recording) },
    )
}

// The rename dialog's field and buttons, plus small helpers that read and write
// the compose state values used by the recordings screen.

@Composable
private fun renameField(state: MutableState<String>, recording: Recording) {
    // Reading the value here makes the field recompose on each edit.
    val s = textFrom(state)
    // Remembered with no keys, so the same lambda is reused on every recomposition. It keeps the
    // first `state` it saw, so a different MutableState passed later would not receive edits.
    val onValueChange = remember { { it: String -> setText(state, it) } }
    OutlinedTextField(
        value = s,
        onValueChange = onValueChange,
        label = RecordingsScreenSingletons.newNameLabel,
        // The file extension is shown after the editable name
        suffix = {
            Text(
                text = "." + recording.audio.name.substringAfterLast('.'),

                )
        },

        singleLine = true,
    )
}

@Composable
private fun renameConfirm(onRename: (String) -> Unit, state: MutableState<String>) {
    // Rebuilt only when `onRename` changes. `state` is captured from the first composition.
    val onClick = remember(onRename) { { onRenameConfirm(onRename, state) } }
    // Disabled when the name is empty or only whitespace.
    TextButton(
        onClick = onClick,
        enabled = !textFrom(state).isBlank(),

        content = RecordingsScreenSingletons.renameOkButtonLabel,
        )
}

/**
 * Reads the text when the button is clicked, so the name passed on is the latest typed value. It
 * is not trimmed.
 */
private fun onRenameConfirm(onRename: (String) -> Unit, state: MutableState<String>) {
    onRename(textFrom(state))
}

@Composable
private fun cancelButton(onCancel: () -> Unit) {
    TextButton(
        onClick = onCancel,
        content = RecordingsScreenSingletons.renameCancelButtonLabel,
        )
}

private fun recordingsFrom(state: State<List<Recording>>): List<Recording> =
    state.value

private fun recorderStateFrom(state: State<RecorderState.State>): RecorderState.State = state.value

private fun playerStateFrom(state: State<PlayerState?>): PlayerState? = state.value

private fun setRecording(state: MutableState<Recording?>, recording: Recording?) {
    state.value = recording
}

private fun isLoadingFrom(state: State<Boolean>): Boolean = state.value

private fun folderInfoFrom(state: State<FolderInfo>): FolderInfo =
    state.value

private fun jobFrom(state: State<Processor.Job?>): Processor.Job? = state.value

private fun textFrom(state: MutableState<String>): String = state.value

private fun setText(state: MutableState<String>, s: String) {
    state.value = s
}

@OptIn(ExperimentalMaterial3AdaptiveApi::class)
private suspend fun showRecordingDetail(
    navigator: ThreePaneScaffoldNavigator<String>,
    recording: Recording,
) {
    // The id, not the Recording itself, is the content key, matching the String navigator.
    navigator.navigateTo(ListDetailPaneScaffoldRole.Detail, recording.id)
}

@OptIn(ExperimentalMaterial3AdaptiveApi::class)
private suspend fun navigateBackFromDetail(
    navigator: ThreePaneScaffoldNavigator<String>,
) {
    // Whether a back step actually happened is not reported to callers.
    navigator.navigateBack()
}

@OptIn(ExperimentalMaterial3AdaptiveApi::class)
private class RecordingsNavigationCollector(
    private val navigator: ThreePaneScaffoldNavigator<String>,
): FlowCollector<String> {
    /**
     * Each emitted value becomes the content key of the detail pane it opens.
     */
    override suspend fun emit(value: String) {
        navigator.navigateTo(ListDetailPaneScaffoldRole.Detail, value)
    }
}

/**
 * Each lambda here captures no state, so one shared instance per property can serve every use and
 * is created only once, when the object is first touched.
 */
object RecordingsScreenSingletons {
    // Renders nothing.
    val emptyContent: @Composable () -> Unit = {
    }

    /**
     * The theme's error color marks delete as the destructive choice, unlike the plain cancel
     * label.
     */
    val deleteButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(Res.string.delete),
            color = MaterialTheme.colorScheme.error,
        )
    }

    val deleteCancelButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(Res.string.cancel),
        )
    }

    /**
     * With a null contentDescription, accessibility services skip this icon, so any spoken
     * label has to come from nearby content.
     */
    val deleteDialogIcon: @Composable () -> Unit = {
        Icon(imageVector = AppIcons.delete, contentDescription = null)
    }

    val deleteDialogTitle: @Composable () -> Unit = {
        Text(text = stringResource(Res.string.delete_title))
    }

    val recordingsTitle: @Composable () -> Unit = {
        Text(
            text = stringResource(Res.string.nav_recordings),
        )
    }

    /**
     * These icons appear without text beside them, so each carries its own localized
     * description.
     */
    val refreshIcon: @Composable () -> Unit = {
        Icon(imageVector = AppIcons.refresh, contentDescription = stringResource(Res.string.refresh))
    }

    val backIcon: @Composable () -> Unit = {
        Icon(imageVector = AppIcons.arrowBack, contentDescription = stringResource(Res.string.back))
    }

    val renameIcon: @Composable () -> Unit = {
        Icon(imageVector = AppIcons.edit, contentDescription = stringResource(Res.string.rename))
    }

    val deleteIcon: @Composable () -> Unit = {
        Icon(imageVector = AppIcons.delete, contentDescription = stringResource(Res.string.delete))
    }

    /**
     * Icon, 8.dp gap, then label. The icon has no description because the Text after it
     * already names the action. The next two rows use the same 18.dp and 8.dp sizes and should
     * be changed together.
     */
    val shortenButtonLabel: @Composable RowScope.() -> Unit = {
        Icon(imageVector = AppIcons.fastForward, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text(text = stringResource(Res.string.shorten))
    }

    val transcribeButtonLabel: @Composable RowScope.() -> Unit = {
        Icon(imageVector = AppIcons.text, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text(text = stringResource(Res.string.transcribe))
    }

    val saveM4aButtonLabel: @Composable RowScope.() -> Unit = {
        Icon(imageVector = AppIcons.compress, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text(text = stringResource(Res.string.save_m4a))
    }

    /**
     * This shows the same cancel label as the other cancel lambdas but is a separate instance.
     */
    val cancelButtonLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(Res.string.cancel))
    }

    val renameDialogTitle: @Composable () -> Unit = {
        Text(text = stringResource(Res.string.rename))
    }

    val newNameLabel: @Composable () -> Unit = {
        Text(text = stringResource(Res.string.new_name))
    }

    val renameOkButtonLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(Res.string.ok))
    }

    val renameCancelButtonLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(Res.string.cancel))
    }
}
