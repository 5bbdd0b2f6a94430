/*
 * Presents a job flow that delivers only its null values to collectors.
 */
package app.ixlefen.ui

import app.ixlefen.core.Processor

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public class JobFilterFlow(private val flow: Flow<Processor.Job?>) : Flow<Processor.Job?> {
    /**
     * Each collect re-collects the wrapped flow through a fresh filter.
     */
    override suspend fun collect(collector: FlowCollector<Processor.Job?>) = flow.collect(JobFilterCollector(collector))
}
