package app.ixlefen.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import app.ixlefen.resources.Res
import org.jetbrains.compose.resources.stringResource

/**
 * RowScope receiver fits a Material3 button's content slot; the label is read during composition.
 */
val batteryButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(Res.string.battery_button))
}
