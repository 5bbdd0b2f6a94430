package app.ixlefen.ui

import androidx.compose.material3.adaptive.layout.ListDetailPaneScaffoldRole
import androidx.compose.material3.adaptive.navigation.ThreePaneScaffoldNavigator
import kotlinx.coroutines.flow.FlowCollector

private class RecordingsNavigationCollector(
    private val navigator: ThreePaneScaffoldNavigator<String>,
): FlowCollector<String> {
    /**
     * Each emitted value becomes the content key of the detail pane it opens.
     */
    override suspend fun emit(value: String) {
        navigator.navigateTo(ListDetailPaneScaffoldRole.Detail, value)
    }
}
