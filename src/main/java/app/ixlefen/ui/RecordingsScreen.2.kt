package app.ixlefen.ui

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.adaptive.layout.ListDetailPaneScaffold
import androidx.compose.material3.adaptive.layout.ListDetailPaneScaffoldRole
import androidx.compose.material3.adaptive.layout.PaneAdaptedValue
import androidx.compose.material3.adaptive.navigation.rememberListDetailPaneScaffoldNavigator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import app.ixlefen.core.RecorderState
import app.ixlefen.core.Recording
import app.ixlefen.resources.Res
import app.ixlefen.resources.delete_confirm
import org.jetbrains.compose.resources.stringResource

/**
 * Lays out the recordings list and detail panes and shows the rename, shorten and
 * delete dialogs for the recording they are opened for.
 */
@Composable
fun RecordingsScreen(
    vm: MainViewModel,
    snackbarHost: @Composable () -> Unit,
    onBackToStart: () -> Unit
) {
    val recordings by vm.recordings.collectAsState()
    val recorderStateNow = recorderState(RecorderState.state.collectAsState())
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
    val player = playerState(vm.player.collectAsState()).let { p ->
        if (p == null || detailExpanded && p.id == contentKey) null else p
    }
    /** Holds the recording whose rename dialog is currently open, if any. */
    var renameState = remember { mutableStateOf<Recording?>(null) }
    /** Holds the recording awaiting deletion confirmation, if any. */
    var deleteState = remember { mutableStateOf<Recording?>(null) }
    /** Holds the recording whose shorten dialog is open, if any. */
    var shortenState = remember { mutableStateOf<Recording?>(null) }

    // Keyed on the navigator so collection restarts if a new navigator is remembered; each id from
    // vm.select opens the detail pane for that recording.
    LaunchedEffect(navigator) {
        vm.select.collect { id ->
            navigator.navigateTo(ListDetailPaneScaffoldRole.Detail, id)
        }
    }
    // The handler is enabled only when the navigator has no pane history to go back through, so
    // Back leaves this screen only from its first destination; otherwise the scaffold navigator
    // handles Back itself.
    PlatformBackHandler(!navigator.canNavigateBack()) {
        onBackToStart()
    }
    ListDetailPaneScaffold(
        directive = navigator.scaffoldDirective,
        scaffoldValue = navigator.scaffoldValue,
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
                }) { confirmLabel() }
            },
            dismissButton = {
                TextButton(onClick = { deleteState.value = null }) { dismissLabel() }
            },
            icon = { deleteIcon() },
            title = { deleteTitle() },
            text = { Text(stringResource(Res.string.delete_confirm, target.audio.name)) }
        )
    }
}
