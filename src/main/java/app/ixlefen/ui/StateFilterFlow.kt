/*
 * Presents a recorder state flow that delivers only Recording states, by collecting the wrapped
 * flow through StateFilterCollector.
 */
package app.ixlefen.ui

import app.ixlefen.core.RecorderState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public class StateFilterFlow(private val flow: Flow<RecorderState.State>) : Flow<RecorderState.State> {
    override suspend fun collect(collector: FlowCollector<RecorderState.State>) = flow.collect(StateFilterCollector(collector))
}
