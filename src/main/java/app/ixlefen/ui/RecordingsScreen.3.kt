package app.ixlefen.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.adaptive.ExperimentalMaterial3AdaptiveApi
import androidx.compose.material3.adaptive.layout.AnimatedPane
import androidx.compose.material3.adaptive.layout.ListDetailPaneScaffold
import androidx.compose.material3.adaptive.layout.ListDetailPaneScaffoldRole
import androidx.compose.material3.adaptive.layout.PaneAdaptedValue
import androidx.compose.material3.adaptive.navigation.rememberListDetailPaneScaffoldNavigator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import app.ixlefen.core.CleanOptions
import app.ixlefen.core.PlayerState
import app.ixlefen.core.Processor
import app.ixlefen.core.Recording
import kotlinx.coroutines.launch

// Snackbar host for panes that must not show snackbars.
private val NoSnackbarHost: @Composable () -> Unit = {}

/**
 * List-detail screen for recordings; the selection lives in the pane navigator, and rename,
 * shorten and delete each open a dialog.
 */
@OptIn(ExperimentalMaterial3AdaptiveApi::class)
@Composable
fun RecordingsScreen(
    model: MainViewModel,
    activeRecordingName: String?,
    playerState: PlayerState?,
    snackbarHost: @Composable () -> Unit,
) {
    val recordings by model.recordings.collectAsState()
    val scope = rememberCoroutineScope()
    // Destinations carry a recording id as content key, read back below as selectedId.
    val navigator = rememberListDetailPaneScaffoldNavigator<String>()

    var renameTarget by remember { mutableStateOf<Recording?>(null) }
    var deleteTarget by remember { mutableStateOf<Recording?>(null) }
    var shortenTarget by remember { mutableStateOf<Recording?>(null) }

    val selectedId = navigator.currentDestination?.contentKey
    // Lookup is by id in the live list, so a recording that disappears or whose id changes leaves
    // this null and the detail pane falls back to the empty view.
    val selected = recordings.firstOrNull { it.id == selectedId }

    val listVisible = navigator.scaffoldValue[ListDetailPaneScaffoldRole.List] == PaneAdaptedValue.Expanded
    // Both panes side by side: the list highlights the selection and carries the snackbar.
    val twoPane = listVisible &&
        navigator.scaffoldValue[ListDetailPaneScaffoldRole.Detail] == PaneAdaptedValue.Expanded

    ListDetailPaneScaffold(
        directive = navigator.scaffoldDirective,
        value = navigator.scaffoldValue,
        listPane = {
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
                            scope.launch { navigator.navigateTo(ListDetailPaneScaffoldRole.Detail, rec.id) }
                        }
                    },
                )
            }
        },
        detailPane = {
            AnimatedPane {
                if (selected == null) {
                    // Tells the empty view whether any recordings exist to pick from.
                    EmptyDetail(recordings.isNotEmpty())
                } else {
                    RecordingDetail(
                        model = model,
                        recording = selected,
                        isActive = selected.audio.name == activeRecordingName,
                        backVisible = !twoPane,
                        snackbarHost = if (twoPane) NoSnackbarHost else snackbarHost,
                        onBack = { scope.launch { navigator.navigateBack() } },
                        onRename = {
                            renameTarget = selected
                        },
                        onDelete = {
                            deleteTarget = selected
                        },
                        onShorten = {
                            shortenTarget = selected
                        },
                    )
                }
            }
        },
    )

    // The dialog works on the recording captured when it opened, even if the list refreshes
    // meanwhile.
    renameTarget?.let { recording ->
        RenameDialog(
            recording = recording,
            onDismiss = { renameTarget = null },
            onConfirm = { newName: String ->
                renameTarget = null
                model.rename(recording, newName)
            },
        )
    }

    shortenTarget?.let { recording ->
        ShortenDialog(
            recording = recording,
            onDismiss = { shortenTarget = null },
            onConfirm = { options: CleanOptions ->
                shortenTarget = null
                model.shorten(recording, options)
            },
        )
    }

    deleteTarget?.let { recording ->
        DeleteDialog(
            recording = recording,
            onDismiss = { deleteTarget = null },
            onConfirm = {
                deleteTarget = null
                model.delete(recording)
                // The shown recording is gone, so leave its detail pane.
                if (recording.id == selectedId) {
                    scope.launch { navigator.navigateBack() }
                }
            },
        )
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
    val rootUri by model.folder.collectAsState()
    val currentPlaybackState by model.player.collectAsState()
    // The processing job comes from the shared Processor, not from the view model.
    val currentJob by Processor.job.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                actions = {
                    IconButton(onClick = { model.refresh() }) { Text("↻") }
                },
            )
        },
        bottomBar = {
            recordingListContent(playerState, model, recordings)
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
            rootUri,
            refreshing,
            padding,
        )
    }
}
