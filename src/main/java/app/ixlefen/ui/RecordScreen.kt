package app.ixlefen.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import app.ixlefen.resources.Res
import org.jetbrains.compose.resources.stringResource

val appNameTitle: @Composable () -> Unit = {
    Text(stringResource(Res.string.app_name))
}

/**
 * Reuses the top-level appNameTitle, so the title slot always receives the same lambda instance.
 */
val topAppBarContent: @Composable () -> Unit = {
    TopAppBar(title = appNameTitle)
}

val cancelButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(Res.string.cancel))
}
