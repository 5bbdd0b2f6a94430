/*
 * Draws the playback panel for the current player state: a title with a close button, a seek
 * slider with elapsed and total times, 15-second skip buttons, play/pause and speed chips. The
 * player does not push its position. The composable polls the view model and keeps its own copy,
 * and each seek overwrites that copy at once so the slider does not jump back. While the user
 * drags, the drag value replaces the polled one until release, when a single seek is sent.
 */
package app.ixlefen.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.ixlefen.core.AudioPlayer
import app.ixlefen.core.PlayerState
import app.ixlefen.core.formatClock
import app.ixlefen.core.formatSpeed
import app.ixlefen.resources.Res
import app.ixlefen.resources.close_player
import app.ixlefen.resources.pause
import app.ixlefen.resources.play
import app.ixlefen.resources.playback_speed
import app.ixlefen.resources.skip_back
import app.ixlefen.resources.skip_forward

import kotlinx.coroutines.delay

import org.jetbrains.compose.resources.stringResource

/**
 * These three icon lambdas are top-level values, so the buttons receive the same instances on
 * every recomposition.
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

/**
 * Skip step in milliseconds; SkipIcon prints it as whole seconds, 15.
 */
private const val SKIP_MS = 15_000L

@Composable
internal fun PlayerControls(
    vm: MainViewModel,
    state: PlayerState,
    title: String?,
    modifier: Modifier = Modifier,
) {
    // Poll the position (every 200 ms while playing, 500 ms otherwise). A non-null
    // drag value means the user is scrubbing and the live value must not fight the slider.
    var position by remember(state.id) { mutableLongStateOf(vm.positionMs()) }
    // Both values reset when state.id changes, so a new item starts from its own position with no
    // stale drag.
    var dragging by remember(state.id) { mutableStateOf<Float?>(null) }
    // Also keyed on isPlaying, so the loop restarts with the new interval as soon as playback
    // pauses or resumes.
    LaunchedEffect(state.id, state.isPlaying) {
        while (true) {
            if (dragging == null) position = vm.positionMs()
            delay(if (state.isPlaying) 200 else 500)
        }
    }

    // At least 1 ms, so the slider range never collapses to 0f..0f, for example while the duration
    // is still 0.
    val durationMs = state.durationMs.coerceAtLeast(1)
    // While the user drags, the slider value truncated to whole milliseconds wins, so 61234.7f
    // shows as 61234; otherwise the last polled position is shown.
    val shown = dragging?.toLong() ?: position

    Column(modifier = modifier) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = title.orEmpty(),
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            IconButton(onClick = { vm.stopPlayback() }, content = closePlayerIcon)
        }
        Slider(
            value = shown.coerceIn(0, durationMs).toFloat(),
            onValueChange = { dragging = it },
            onValueChangeFinished = {
                dragging?.toLong()?.let {
                    // Sets the local position right after seeking, so the slider does not snap
                    // back to the old value until the next poll.
                    vm.seekTo(it)
                    position = it
                }
                dragging = null
            },
            valueRange = 0f..durationMs.toFloat(),
        )
        Row(modifier = Modifier.fillMaxWidth()) {
            Text(formatClock(shown), style = MaterialTheme.typography.labelMedium)
            Spacer(Modifier.weight(1f))
            // Shows the raw duration here, not the copy clamped to at least 1.
            Text(formatClock(state.durationMs), style = MaterialTheme.typography.labelMedium)
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Steps from the last polled position and clamps to the track: at 10000 ms, going back
            // gives -5000, which is held at 0.
            IconButton(onClick = {
                val to = (position - SKIP_MS).coerceIn(0, durationMs)
                vm.seekTo(to)
                position = to
            }, content = skipBackIcon)
            Spacer(Modifier.width(16.dp))
            FilledIconButton(
                onClick = { vm.pauseOrResume() },
                modifier = Modifier.size(56.dp),
            ) {
                // Both the icon and its spoken description follow isPlaying and show the action a
                // tap would take.
                Icon(
                    if (state.isPlaying) AppIcons.pause else AppIcons.playArrow,
                    contentDescription = stringResource(
                        if (state.isPlaying) Res.string.pause else Res.string.play,
                    ),
                    modifier = Modifier.size(32.dp),
                )
            }
            Spacer(Modifier.width(16.dp))
            // Clamps at durationMs: with a 60000 ms total and a position of 50000, the result
            // 65000 becomes 60000.
            IconButton(onClick = {
                val to = (position + SKIP_MS).coerceIn(0, durationMs)
                vm.seekTo(to)
                position = to
            }, content = skipForwardIcon)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = stringResource(Res.string.playback_speed),
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.width(12.dp))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // A chip is selected only when the state's speed equals that list entry exactly.
                AudioPlayer.SPEEDS.forEach { speed ->
                    FilterChip(
                        selected = state.speed == speed,
                        onClick = { vm.setPlaybackSpeed(speed) },
                        label = { Text(formatSpeed(speed)) },
                    )
                }
            }
        }
    }
}

/** A skip icon with the skipped amount in seconds printed in its centre. */
@Composable
private fun SkipIcon(icon: ImageVector, description: String?) {
    // Centres the seconds label over the icon, nudged 2 dp down.
    Box(contentAlignment = Alignment.Center) {
        Icon(icon, contentDescription = description, modifier = Modifier.size(32.dp))
        Text(
            text = "${SKIP_MS / 1000}",
            fontSize = 9.sp,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.offset(y = 2.dp),
        )
    }
}
