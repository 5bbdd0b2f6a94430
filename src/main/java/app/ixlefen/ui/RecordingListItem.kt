package app.ixlefen.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import app.ixlefen.core.PlayerState
import app.ixlefen.core.Processor
import app.ixlefen.core.Recording

/**
 * One row of the recordings list; every flag is derived per recomposition from the shared list,
 * the active name and the two observed states.
 */
private class RecordingListItem(
    private val items: List<Recording>,
    private val activeName: String,
    private val highlightedId: String,
    private val vm: MainViewModel,
    private val onSelect: (Recording) -> Unit,
    private val playerState: State<PlayerState?>,
    private val jobState: State<Processor.Job?>,
): @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        val r = items[i]
        // Reading .value here subscribes this row, so player or job changes recompose it.
        val state = playerState.value
        val jobN = jobState.value
        RecordingRow(
            r = r,
            isActive = r.audio.name == activeName,
            playing = state?.id == r.id && state.isPlaying,
            highlighted = r.id == highlightedId,
            progress = (jobN?.takeIf { j -> j.fileName == r.audio.name })?.progress,
            onTogglePlay = { vm.togglePlay(r) },
            onClick = { onSelect(r) },
        )
    }
}
