package app.ixlefen.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import app.ixlefen.resources.Res
import org.jetbrains.compose.resources.stringResource

/**
 * A null description marks the icon as decorative, so accessibility services skip it.
 */
val shortenFastForwardIcon: @Composable () -> Unit = {
    Icon(AppIcons.fastForward, null)
}

val shortenTitle: @Composable () -> Unit = {
    Text(stringResource(Res.string.shorten_title))
}

val shortenStartButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(Res.string.shorten_start))
}

/**
 * Shares the cancel string with cancelButtonLabel in RecordScreen.
 */
val shortenCancelButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(Res.string.cancel))
}
