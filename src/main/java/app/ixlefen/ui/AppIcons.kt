/*
 * Gives each icon the screens use one short name, held as an ImageVector property of a single
 * object, so screens write AppIcons.name and do not import icons from the Material set themselves.
 * All twenty come from the rounded style. Three of them, arrowBack, forward and text, come from
 * the AutoMirrored set, which Compose flips in right-to-left layouts; the others draw the same in
 * either direction.
 */
package app.ixlefen.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.Forward
import androidx.compose.material.icons.automirrored.rounded.Notes
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Compress
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.FastForward
import androidx.compose.material.icons.rounded.Folder
import androidx.compose.material.icons.rounded.LibraryMusic
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.Replay
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material.icons.rounded.Stop
import androidx.compose.material.icons.rounded.Warning
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The app's icons, by the names the screens use, from material-icons-extended.
 */
object AppIcons {
    val add: ImageVector = Icons.Rounded.Add
    /**
     * Auto-mirrored, so the arrow points right instead of left when the layout direction is right
     * to left.
     */
    val arrowBack: ImageVector = Icons.AutoMirrored.Rounded.ArrowBack
    val checkCircle: ImageVector = Icons.Rounded.CheckCircle
    val close: ImageVector = Icons.Rounded.Close
    val compress: ImageVector = Icons.Rounded.Compress
    val delete: ImageVector = Icons.Rounded.Delete
    val edit: ImageVector = Icons.Rounded.Edit
    /**
     * Unlike forward below, this icon is not auto-mirrored, so it keeps its direction in
     * right-to-left layouts.
     */
    val fastForward: ImageVector = Icons.Rounded.FastForward
    val folder: ImageVector = Icons.Rounded.Folder
    val forward: ImageVector = Icons.AutoMirrored.Rounded.Forward
    val library: ImageVector = Icons.Rounded.LibraryMusic
    val mic: ImageVector = Icons.Rounded.Mic
    val pause: ImageVector = Icons.Rounded.Pause
    val playArrow: ImageVector = Icons.Rounded.PlayArrow
    val refresh: ImageVector = Icons.Rounded.Refresh
    val replay: ImageVector = Icons.Rounded.Replay
    val settings: ImageVector = Icons.Rounded.Settings
    val stop: ImageVector = Icons.Rounded.Stop
    /**
     * The text name maps to the auto-mirrored Notes icon.
     */
    val text: ImageVector = Icons.AutoMirrored.Rounded.Notes
    val warning: ImageVector = Icons.Rounded.Warning
}
