package app.ixlefen.ui

import app.ixlefen.core.Processor

import kotlinx.coroutines.flow.FlowCollector

internal class JobCollector(
    private val viewModel: MainViewModel,
) : FlowCollector<Processor.Job?> {

    /**
     * The job value is ignored; only the arrival of an update triggers a refresh.
     */
    override suspend fun emit(value: Processor.Job?) {
        // Re-pull the view model's data on every job update that passes the filter.
        viewModel.refresh()
    }
}
