/*
 * Triggers a view model refresh for each recorder state received; the state value itself is never
 * read.
 */
package app.ixlefen.ui

import app.ixlefen.core.RecorderState

import kotlinx.coroutines.flow.FlowCollector

internal class StateCollector(
    private val viewModel: MainViewModel,
) : FlowCollector<RecorderState.State> {

    override suspend fun emit(value: RecorderState.State) {
        viewModel.refresh()
    }
}
