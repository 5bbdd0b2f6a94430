package app.ixlefen.ui

import androidx.compose.material3.adaptive.layout.ListDetailPaneScaffoldRole
import androidx.compose.material3.adaptive.navigation.ThreePaneScaffoldNavigator
import app.ixlefen.core.Recording

private suspend fun showRecordingDetail(
    navigator: ThreePaneScaffoldNavigator<String>,
    recording: Recording,
) {
    // The id, not the Recording itself, is the content key, matching the String navigator.
    navigator.navigateTo(ListDetailPaneScaffoldRole.Detail, recording.id)
}
