package app.ixlefen.ui

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import app.ixlefen.resources.Res
import org.jetbrains.compose.resources.stringResource

/**
 * Descriptions are resolved inside the composable, so screen readers get text in the current
 * locale.
 */
val closePlayerIcon: @Composable () -> Unit = {
    Icon(AppIcons.close, stringResource(Res.string.close_player))
}

val skipBackIcon: @Composable () -> Unit = {
    SkipIcon(AppIcons.replay, stringResource(Res.string.skip_back))
}

val skipForwardIcon: @Composable () -> Unit = {
    SkipIcon(AppIcons.forward, stringResource(Res.string.skip_forward))
}
