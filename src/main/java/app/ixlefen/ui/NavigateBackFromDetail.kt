package app.ixlefen.ui

import androidx.compose.material3.adaptive.navigation.ThreePaneScaffoldNavigator

private suspend fun navigateBackFromDetail(
    navigator: ThreePaneScaffoldNavigator<String>,
) {
    // Whether a back step actually happened is not reported to callers.
    navigator.navigateBack()
}
