/*
 * Holds the settings screen's composable pieces as fixed lambdas in one object, so every use
 * passes the same lambda instance instead of building a new one on each recomposition. Each text
 * or icon label looks up its string through stringResource from Res.string at the moment it is
 * drawn. The top bar wraps the title lambda, and each section pairs a resource title with a
 * content lambda declared just above it. None of the lambdas keeps state of its own.
 */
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

internal object SettingsScreenSingletons {
  internal val settingsTitle: @Composable () -> Unit =  { Text(text = stringResource(Res.string.nav_settings)) }

  @OptIn(ExperimentalMaterial3Api::class)
  internal val settingsTopBar: @Composable () -> Unit =  { TopAppBar(title = settingsTitle) }

  internal val backgroundRecordingContent: @Composable () -> Unit =  { BackgroundRecordingSettings() }

  /**
   * The LazyStaggeredGridItemScope receiver lets this lambda serve directly as an item's content
   * in a lazy staggered grid; it hands Section the content lambda by reference rather than a fresh
   * wrapper.
   */
  internal val backgroundRecordingSection: @Composable LazyStaggeredGridItemScope.() -> Unit =
      @Composable { Section(title = stringResource(Res.string.battery), content = backgroundRecordingContent) }

  internal val privacyContent: @Composable () -> Unit =  { Hint(message = stringResource(Res.string.privacy_text)) }

  internal val privacySection: @Composable LazyStaggeredGridItemScope.() -> Unit =
      @Composable { Section(title = stringResource(Res.string.privacy_title), content = privacyContent) }

  internal val editLanguageIcon: @Composable () -> Unit =  { Icon(imageVector = AppIcons.edit, contentDescription
      = stringResource(Res.string.edit_language)) }

  internal val removeLanguageIcon: @Composable () -> Unit =  { Icon(imageVector = AppIcons.delete, contentDescription
      = stringResource(Res.string.remove_language)) }

  internal val addLanguageButtonLabel: @Composable RowScope.() -> Unit =  { Text(text =
      stringResource(Res.string.add_language)) }

  /**
   * A null contentDescription gives screen readers no label for this icon, unlike the edit and
   * remove icons above, which name their action.
   */
  internal val removeLanguageDialogIcon: @Composable () -> Unit =  { Icon(imageVector = AppIcons.delete,
      contentDescription = null) }

  internal val removeLanguageDialogTitle: @Composable () -> Unit =  { Text(text = stringResource(Res.string.remove_language)) }

  /**
   * Shows the same remove_model text as removeModelButtonLabel below, but drawn in the theme's
   * error colour.
   */
  internal val removeButtonLabel: @Composable RowScope.() -> Unit =  { Text(text =
      stringResource(Res.string.remove_model), color = MaterialTheme.colorScheme.error) }

  internal val removeCancelButtonLabel: @Composable RowScope.() -> Unit =  { Text(text =
      stringResource(Res.string.cancel)) }

  internal val languageNameLabel: @Composable () -> Unit =  { Text(text = stringResource(Res.string.language_name)) }

  internal val saveButtonLabel: @Composable RowScope.() -> Unit =  { Text(text =
      stringResource(Res.string.save)) }

  /**
   * Shows the same cancel text as removeCancelButtonLabel, yet is a separate instance, so either
   * can change without affecting the other.
   */
  internal val languageNameCancelButtonLabel: @Composable RowScope.() -> Unit =  { Text(text =
      stringResource(Res.string.cancel)) }

  internal val removeModelButtonLabel: @Composable RowScope.() -> Unit =  { Text(text =
      stringResource(Res.string.remove_model)) }

  internal val importModelButtonLabel: @Composable RowScope.() -> Unit =  { Text(text =
      stringResource(Res.string.import_model)) }

  internal val chooseFolderButtonLabel: @Composable RowScope.() -> Unit =  { Text(text =
      stringResource(Res.string.choose_folder)) }
}
