/*
 * Turns recorder events into messages on the view model's message stream. A saved event yields a
 * saved-as message with the file name and then a refresh. A failed event yields a recording-failed
 * message carrying the reason, with no refresh.
 */
package app.ixlefen.ui

import app.ixlefen.core.RecorderState
import app.ixlefen.core.UiMessage
import app.ixlefen.resources.Res
import app.ixlefen.resources.recording_failed
import app.ixlefen.resources.saved_as

import kotlinx.coroutines.flow.FlowCollector

internal class MainViewModelEventCollector(
    private val viewModel: MainViewModel,
) : FlowCollector<RecorderState.Event> {

    override suspend fun emit(value: RecorderState.Event) {
        when (value) {
            is RecorderState.Event.Saved -> {
                val msg = UiMessage(
                    Res.string.saved_as,
                    value.fileName,
                )
                // The refresh runs only after this emit returns, so a slow message consumer delays
                // it.
                viewModel._messages.emit(msg)
                // Keep the history in sync after a recording is saved.
                viewModel.refresh()
            }

            is RecorderState.Event.Failed -> {
                val msg = UiMessage(
                    Res.string.recording_failed,
                    value.reason,
                )
                viewModel._messages.emit(msg)
            }
        }
    }
}
