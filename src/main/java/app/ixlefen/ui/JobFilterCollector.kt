/*
 * Sits between a job flow and a downstream collector, dropping each non-null job before that
 * collector sees it.
 */
package app.ixlefen.ui

import app.ixlefen.core.Processor

import kotlinx.coroutines.flow.FlowCollector

// Passes on only null job values.
public class JobFilterCollector(private val collector: FlowCollector<Processor.Job?>) : FlowCollector<Processor.Job?> {
    override suspend fun emit(value: Processor.Job?) {
        if (value == null) collector.emit(value)
    }
}
