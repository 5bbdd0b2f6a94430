package app.ixlefen.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.ixlefen.resources.*

import org.jetbrains.compose.resources.stringResource

/**
 * Each lambda here captures no state, so one shared instance per property can serve every use and
 * is created only once, when the object is first touched.
 */
object ComposableSingletons {
    object RecordingsScreenKt {
        // Renders nothing.
        val lambda637024320: @Composable () -> Unit = {
        }

        /**
         * The theme's error color marks delete as the destructive choice, unlike the plain cancel
         * label.
         */
        val lambda136026795: @Composable RowScope.() -> Unit = {
            Text(
                text = stringResource(Res.string.delete),
                color = MaterialTheme.colorScheme.error,
            )
        }

        val lambdaMinus1794475031: @Composable RowScope.() -> Unit = {
            Text(
                text = stringResource(Res.string.cancel),
            )
        }

        /**
         * With a null contentDescription, accessibility services skip this icon, so any spoken
         * label has to come from nearby content.
         */
        val lambda120365541: @Composable () -> Unit = {
            Icon(imageVector = AppIcons.delete, contentDescription = null)
        }

        val lambda1302598276: @Composable () -> Unit = {
            Text(text = stringResource(Res.string.delete_title))
        }

        val lambdaMinus206967488: @Composable () -> Unit = {
            Text(
                text = stringResource(Res.string.nav_recordings),
            )
        }

        /**
         * These icons appear without text beside them, so each carries its own localized
         * description.
         */
        val lambdaMinus753806125: @Composable () -> Unit = {
            Icon(imageVector = AppIcons.refresh, contentDescription = stringResource(Res.string.refresh))
        }

        val lambda1275358798: @Composable () -> Unit = {
            Icon(imageVector = AppIcons.arrowBack, contentDescription = stringResource(Res.string.back))
        }

        val lambdaMinus783610528: @Composable () -> Unit = {
            Icon(imageVector = AppIcons.edit, contentDescription = stringResource(Res.string.rename))
        }

        val lambdaMinus1558359927: @Composable () -> Unit = {
            Icon(imageVector = AppIcons.delete, contentDescription = stringResource(Res.string.delete))
        }

        /**
         * Icon, 8.dp gap, then label. The icon has no description because the Text after it
         * already names the action. The next two rows use the same 18.dp and 8.dp sizes and should
         * be changed together.
         */
        val lambdaMinus1998195471: @Composable RowScope.() -> Unit = {
            Icon(imageVector = AppIcons.fastForward, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp))
            Text(text = stringResource(Res.string.shorten))
        }

        val lambda2108471336: @Composable RowScope.() -> Unit = {
            Icon(imageVector = AppIcons.text, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp))
            Text(text = stringResource(Res.string.transcribe))
        }

        val lambda1986797644: @Composable RowScope.() -> Unit = {
            Icon(imageVector = AppIcons.compress, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp))
            Text(text = stringResource(Res.string.save_m4a))
        }

        /**
         * This shows the same cancel label as the other cancel lambdas but is a separate instance.
         */
        val lambda1097680593: @Composable RowScope.() -> Unit = {
            Text(text = stringResource(Res.string.cancel))
        }

        val lambdaMinus1995305260: @Composable () -> Unit = {
            Text(text = stringResource(Res.string.rename))
        }

        val lambda1935727513: @Composable () -> Unit = {
            Text(text = stringResource(Res.string.new_name))
        }

        val lambdaMinus925363845: @Composable RowScope.() -> Unit = {
            Text(text = stringResource(Res.string.ok))
        }

        val lambda1319194553: @Composable RowScope.() -> Unit = {
            Text(text = stringResource(Res.string.cancel))
        }
    }
}
