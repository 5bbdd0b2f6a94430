/*
 * Lists the three navigation destinations, each pairing a label string resource with an icon
 * vector; entries keep their declared order, starting with Record.
 */
package app.ixlefen.ui

import androidx.compose.ui.graphics.vector.ImageVector
import app.ixlefen.resources.Res
import app.ixlefen.resources.nav_record
import app.ixlefen.resources.nav_recordings
import app.ixlefen.resources.nav_settings
import org.jetbrains.compose.resources.StringResource

enum class Destination(val label: StringResource, val icon: ImageVector) {
    Record(Res.string.nav_record, AppIcons.mic),
    Recordings(Res.string.nav_recordings, AppIcons.library),
    Settings(Res.string.nav_settings, AppIcons.settings),
}
