/*
 * Shows a dialog for choosing how a recording is shortened and hands the chosen CleanOptions to
 * onConfirm. It edits a local copy taken from the view model's cleanOptions when the dialog first
 * composes. Every switch or chip replaces that copy with a data-class copy that changes one field.
 * Nothing reaches the caller until Start is pressed. OptionSwitch builds on OptionTitle, which
 * places a hint under each title.
 */
package app.ixlefen.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ixlefen.core.CleanOptions
import app.ixlefen.core.OutputFormat
import app.ixlefen.core.Recording
import app.ixlefen.core.formatSpeed
import app.ixlefen.resources.Res
import app.ixlefen.resources.cancel
import app.ixlefen.resources.opt_format
import app.ixlefen.resources.opt_format_hint
import app.ixlefen.resources.opt_noise
import app.ixlefen.resources.opt_noise_hint
import app.ixlefen.resources.opt_silence
import app.ixlefen.resources.opt_silence_hint
import app.ixlefen.resources.opt_speed
import app.ixlefen.resources.opt_speed_hint
import app.ixlefen.resources.opt_volume
import app.ixlefen.resources.opt_volume_hint
import app.ixlefen.resources.seconds
import app.ixlefen.resources.shorten_info
import app.ixlefen.resources.shorten_start
import app.ixlefen.resources.shorten_title
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource

/**
 * The dialog's icon, title and button labels are top-level lambdas passed as slot content, so the
 * same instances are reused on each recomposition.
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

val shortenCancelButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(Res.string.cancel))
}

/**
 * Choose how [recording] is shortened: every [CleanOptions] field, starting from the options
 * remembered from the last time.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ShortenDialog(
    vm: MainViewModel,
    recording: Recording,
    onDismiss: () -> Unit,
    onConfirm: (CleanOptions) -> Unit,
) {
    // Remembered without a key: later changes to vm.cleanOptions do not reset edits made while the
    // dialog is open, and edits are not written back here.
    var options by remember { mutableStateOf(vm.cleanOptions.value) }
    // Cancel and an outside dismissal both go to onDismiss; only Start hands the options out.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            // Nothing to do when every step is off at 1x.
            TextButton(
                onClick = { onConfirm(options) },
                enabled = options.changesSomething,
                content = shortenStartButtonLabel,
            )
        },
        dismissButton = { TextButton(onClick = onDismiss, content = shortenCancelButtonLabel) },
        icon = shortenFastForwardIcon,
        title = shortenTitle,
        text = {
            Column(
                Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Hint(stringResource(Res.string.shorten_info))
                // Turning pauses off keeps the chosen maxPauseMs in the copy, so the same chip is
                // selected again when pauses are switched back on.
                OptionSwitch(Res.string.opt_silence, Res.string.opt_silence_hint, options.removeSilence) {
                    options = options.copy(removeSilence = it)
                }
                // The longest pause kept matters only while pauses are shortened.
                if (options.removeSilence) {
                    // The chip row wraps onto more lines when the pause choices are wider than the
                    // dialog.
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Each chip label converts milliseconds to seconds and drops a trailing
                        // .0: 2000 gives 2.0, shown as 2, while 1500 stays 1.5.
                        CleanOptions.PAUSES_MS.forEach { ms ->
                            FilterChip(
                                selected = options.maxPauseMs == ms,
                                onClick = { options = options.copy(maxPauseMs = ms) },
                                label = { Text(stringResource(Res.string.seconds, (ms / 1000f).toString().removeSuffix(".0"))) },
                            )
                        }
                    }
                }
                // The noise and volume switches each flip one Boolean field and leave the rest of
                // the options as they are.
                OptionSwitch(Res.string.opt_noise, Res.string.opt_noise_hint, options.reduceNoise) {
                    options = options.copy(reduceNoise = it)
                }
                OptionSwitch(Res.string.opt_volume, Res.string.opt_volume_hint, options.evenVolume) {
                    options = options.copy(evenVolume = it)
                }
                // Speed has no on/off switch; a chip is selected when options.speed equals its
                // entry in CleanOptions.SPEEDS.
                OptionTitle(Res.string.opt_speed, Res.string.opt_speed_hint)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    CleanOptions.SPEEDS.forEach { speed ->
                        FilterChip(
                            selected = options.speed == speed,
                            onClick = { options = options.copy(speed = speed) },
                            label = { Text(formatSpeed(speed)) },
                        )
                    }
                }
                OptionTitle(Res.string.opt_format, Res.string.opt_format_hint)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // One chip for each OutputFormat entry, labelled with the format's own label
                    // text rather than a string resource.
                    OutputFormat.entries.forEach { format ->
                        FilterChip(
                            selected = options.format == format,
                            onClick = { options = options.copy(format = format) },
                            label = { Text(format.label) },
                        )
                    }
                }
            }
        },
    )
}

@Composable
private fun OptionTitle(title: StringResource, hint: StringResource) {
    Column {
        Text(stringResource(title), style = MaterialTheme.typography.bodyLarge)
        Hint(stringResource(hint))
    }
}

@Composable
private fun OptionSwitch(title: StringResource, hint: StringResource, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) { OptionTitle(title, hint) }
        Spacer(Modifier.width(12.dp))
        Switch(checked = checked, onCheckedChange = onChange)
    }
}
