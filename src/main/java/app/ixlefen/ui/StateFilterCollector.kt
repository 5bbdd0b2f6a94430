/*
 * Forwards only Recording states to the wrapped collector and silently drops every other recorder
 * state.
 */
package app.ixlefen.ui

import app.ixlefen.core.RecorderState

import kotlinx.coroutines.flow.FlowCollector

public class StateFilterCollector(private val collector: FlowCollector<RecorderState.State>): FlowCollector<RecorderState.State> {
    /**
     * Other states return Unit without emitting.
     */
    override suspend fun emit(value: RecorderState.State) = when(value){
        is RecorderState.State.Recording -> collector.emit(value)
        else -> {}
    }
}
