/*
 * Relays each UI message unchanged onto the view model's message stream, which recorder-event
 * messages also feed.
 */
package app.ixlefen.ui

import app.ixlefen.core.UiMessage

import kotlinx.coroutines.flow.FlowCollector

internal class MessageCollector(
    private val viewModel: MainViewModel,
) : FlowCollector<UiMessage> {

    override suspend fun emit(value: UiMessage) {
        viewModel._messages.emit(value)
    }
}
