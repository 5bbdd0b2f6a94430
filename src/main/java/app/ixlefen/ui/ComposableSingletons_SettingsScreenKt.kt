package app.ixlefen.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import app.ixlefen.resources.*
import org.jetbrains.compose.resources.stringResource

/**
 * Each value captures no state, so one shared instance serves every use, and its stable identity
 * lets Compose skip recomposing the slots that receive it.
 */
internal object ComposableSingletons_SettingsScreenKt {
  internal val `lambda$-1427470058`: @Composable () -> Unit =  { Text(text = stringResource(Res.string.nav_settings)) }

  /**
   * The title is read only when this lambda runs, not when the object is initialized.
   */
  @OptIn(ExperimentalMaterial3Api::class)
  internal val `lambda$-1463556518`: @Composable () -> Unit =  { TopAppBar(title = `lambda$-1427470058`) }

  internal val `lambda$1872598378`: @Composable () -> Unit =  { BackgroundRecordingSettings() }

  /**
   * The LazyStaggeredGridItemScope receiver makes this usable as staggered grid item content.
   */
  internal val `lambda$1984801634`: @Composable LazyStaggeredGridItemScope.() -> Unit =
      @Composable { Section(title = stringResource(Res.string.battery), content = `lambda$1872598378`) }

  internal val `lambda$-1974253333`: @Composable () -> Unit =  { Hint(message = stringResource(Res.string.privacy_text)) }

  internal val `lambda$-1862050077`: @Composable LazyStaggeredGridItemScope.() -> Unit =
      @Composable { Section(title = stringResource(Res.string.privacy_title), content = `lambda$-1974253333`) }

  /**
   * Accessibility services announce this description for the icon.
   */
  internal val `lambda$-989095868`: @Composable () -> Unit =  { Icon(imageVector = AppIcons.edit, contentDescription
      = stringResource(Res.string.edit_language)) }

  internal val `lambda$-2036486931`: @Composable () -> Unit =  { Icon(imageVector = AppIcons.delete, contentDescription
      = stringResource(Res.string.remove_language)) }

  /**
   * The RowScope receiver matches the content slot of Material 3 buttons.
   */
  internal val `lambda$98234829`: @Composable RowScope.() -> Unit =  { Text(text =
      stringResource(Res.string.add_language)) }

  /**
   * A null description marks this icon as decorative, so accessibility services skip it.
   */
  internal val `lambda$974944486`: @Composable () -> Unit =  { Icon(imageVector = AppIcons.delete,
      contentDescription = null) }

  internal val `lambda$223395333`: @Composable () -> Unit =  { Text(text = stringResource(Res.string.remove_language)) }

  /**
   * The error color marks removal as destructive; the remove_model label below is plain.
   */
  internal val `lambda$789460652`: @Composable RowScope.() -> Unit =  { Text(text =
      stringResource(Res.string.remove_model), color = MaterialTheme.colorScheme.error) }

  internal val `lambda$-713637654`: @Composable RowScope.() -> Unit =  { Text(text =
      stringResource(Res.string.cancel)) }

  internal val `lambda$-933090366`: @Composable () -> Unit =  { Text(text = stringResource(Res.string.language_name)) }

  internal val `lambda$-923755558`: @Composable RowScope.() -> Unit =  { Text(text =
      stringResource(Res.string.save)) }

  internal val `lambda$-248595432`: @Composable RowScope.() -> Unit =  { Text(text =
      stringResource(Res.string.cancel)) }

  internal val `lambda$-694448346`: @Composable RowScope.() -> Unit =  { Text(text =
      stringResource(Res.string.remove_model)) }

  internal val `lambda$-2134072628`: @Composable RowScope.() -> Unit =  { Text(text =
      stringResource(Res.string.import_model)) }

  internal val `lambda$1345759683`: @Composable RowScope.() -> Unit =  { Text(text =
      stringResource(Res.string.choose_folder)) }
}
