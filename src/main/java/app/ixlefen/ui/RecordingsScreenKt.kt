package app.ixlefen.ui

import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import app.ixlefen.core.FolderInfo
import app.ixlefen.core.PlayerState
import app.ixlefen.core.Processor
import app.ixlefen.core.RecorderState
import app.ixlefen.core.Recording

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
        label = { Text("Name") },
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

        )  {
        Text("Rename")
    }
}

/**
 * Reads the text when the button is clicked, so the name passed on is the latest typed value. It
 * is not trimmed.
 */
private fun onRenameConfirm(onRename: (String) -> Unit, state: MutableState<String>) {
    (onRename(textFrom(state)))
}

@Composable
private fun cancelButton(onCancel: () -> Unit) {
    TextButton(
        onClick = onCancel,

        ) {
        Text("Cancel")
    }
}

private fun recordingsFrom(state: State<List<Recording>>): List<Recording> =
    state.value

private fun recorderStateFrom(state: State<RecorderState.State>): RecorderState.State = state.value

private fun playerStateFrom(state: State<PlayerState>): PlayerState = state.value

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
