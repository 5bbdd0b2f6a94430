/*
 * Renders the settings screen as a grid of cards that show state from MainViewModel and send user
 * actions back to it. Each section collects the view model's flows with collectAsState, so the
 * cards recompose whenever the view model publishes new values. Dialog and picker state lives in
 * local remembered variables: the add, rename and remove dialogs are open exactly while their
 * variable is true or non-null, and closing one means clearing that variable. LanguageNameDialog
 * reports its outcome through the return value of onSave, where null lets the caller close the
 * dialog and a StringResource keeps it open and shows that text. Section and Hint supply the
 * shared card and small-text styling.
 */
package app.ixlefen.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

import app.ixlefen.core.SpeechLanguage
import app.ixlefen.resources.Res
import app.ixlefen.resources.add_language
import app.ixlefen.resources.cancel
import app.ixlefen.resources.choose_folder
import app.ixlefen.resources.edit_language
import app.ixlefen.resources.folder
import app.ixlefen.resources.folder_lost
import app.ixlefen.resources.nav_settings
import app.ixlefen.resources.import_model
import app.ixlefen.resources.importing_model
import app.ixlefen.resources.language_name
import app.ixlefen.resources.language_name_hint
import app.ixlefen.resources.model_info
import app.ixlefen.resources.model_installed
import app.ixlefen.resources.model_missing
import app.ixlefen.resources.model_name
import app.ixlefen.resources.remove_language
import app.ixlefen.resources.remove_language_confirm
import app.ixlefen.resources.remove_model
import app.ixlefen.resources.save
import app.ixlefen.resources.speech_language
import app.ixlefen.resources.speech_language_hint
import app.ixlefen.resources.speech_models
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource

/**
 * Full-screen settings: speech languages and models, output folder,
 * background recording and privacy. At wide widths the cards flow into columns.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    vm: MainViewModel,
    snackbarHost: @Composable () -> Unit,
) {
    // The Scaffold padding is applied to the Box so the grid starts below the top app bar. The Box
    // centres the grid once the window is wider than the grid's 1200dp cap.
    Scaffold(
        topBar = { TopAppBar(title = { Text(stringResource(Res.string.nav_settings)) }) },
        snackbarHost = snackbarHost,
    ) { padding ->
        Box(Modifier.padding(padding).fillMaxSize(), contentAlignment = Alignment.TopCenter) {
            // Adaptive(340.dp) fits as many columns of at least 340dp as the width allows. At the
            // 1200dp cap, the 32dp of content padding leaves 1168dp, and (1168 + 16) / (340 + 16)
            // rounds down to 3 columns. A 400dp phone gets (368 + 16) / 356, which gives 1 column.
            // Staggered cells let cards of different heights pack without gaps.
            LazyVerticalStaggeredGrid(
                columns = StaggeredGridCells.Adaptive(340.dp),
                modifier = Modifier.widthIn(max = 1200.dp).fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalItemSpacing = 16.dp,
                horizontalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // Stable keys keep each card's item identity, and with it the dialog state
                // remembered inside that card, when the grid re-lays out, for example on a change
                // in column count.
                item(key = "language") { LanguageSection(vm) }
                item(key = "models") { ModelsSection(vm) }
                item(key = "folder") { FolderSection(vm) }
                item(key = "background") { BackgroundRecordingSection() }
                item(key = "privacy") { PrivacySection() }
            }
        }
    }
}

@Composable
private fun LanguageSection(model: MainViewModel) {
    val languages by model.languages.collectAsState()
    val current by model.speechLanguage.collectAsState()
    var addOpen by remember { mutableStateOf(false) }
    var renaming by remember { mutableStateOf<SpeechLanguage?>(null) }
    var removing by remember { mutableStateOf<SpeechLanguage?>(null) }
    Section(stringResource(Res.string.speech_language)) {
        // selectableGroup marks the rows as one radio group for accessibility services.
        Column(Modifier.selectableGroup()) {
            // The row itself is the selectable target, and selection compares ids rather than
            // object identity. A copy of the current language with the same id therefore still
            // shows as selected.
            languages.forEach { language ->
                Row(
                    Modifier.fillMaxWidth().selectable(
                        selected = current.id == language.id,
                        onClick = { model.setSpeechLanguage(language) },
                        role = Role.RadioButton,
                    ).padding(vertical = 2.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // onClick is null so the whole row, not the radio button, handles the tap and
                    // is exposed as a single radio node.
                    RadioButton(selected = current.id == language.id, onClick = null)
                    Spacer(Modifier.width(12.dp))
                    Text(language.name, Modifier.weight(1f))
                    // English gets no edit or remove buttons. The spacer holds space where those
                    // buttons would be, so the row does not shrink.
                    if (language.isEnglish) {
                        Spacer(Modifier.size(48.dp))
                    } else {
                        IconButton(onClick = { renaming = language }) {
                            Icon(AppIcons.edit, stringResource(Res.string.edit_language))
                        }
                        IconButton(onClick = { removing = language }) {
                            Icon(AppIcons.delete, stringResource(Res.string.remove_language))
                        }
                    }
                }
            }
        }
        OutlinedButton(onClick = { addOpen = true }) {
            Icon(AppIcons.add, null)
            Spacer(Modifier.width(6.dp))
            Text(stringResource(Res.string.add_language))
        }
        Hint(stringResource(Res.string.speech_language_hint))
    }
    if (addOpen) {
        LanguageNameDialog(
            title = stringResource(Res.string.add_language),
            initial = "",
            onDismiss = { addOpen = false },
            onSave = { name -> model.addLanguage(name) ?: run { addOpen = false; null } },
        )
    }
    renaming?.let { language ->
        LanguageNameDialog(
            title = stringResource(Res.string.edit_language),
            initial = language.name,
            onDismiss = { renaming = null },
            onSave = { name -> model.renameLanguage(language, name) ?: run { renaming = null; null } },
        )
    }
    removing?.let { language ->
        AlertDialog(
            onDismissRequest = { removing = null },
            confirmButton = {
                TextButton(onClick = { removing = null; model.removeLanguage(language) }) {
                    Text(stringResource(Res.string.remove_model))
                }
            },
            dismissButton = {
                TextButton(onClick = { removing = null }) { Text(stringResource(Res.string.cancel)) }
            },
            icon = { Icon(AppIcons.delete, null) },
            title = { Text(stringResource(Res.string.remove_language)) },
            text = { Text(stringResource(Res.string.remove_language_confirm, language.name)) },
        )
    }
}

@Composable
private fun ModelsSection(model: MainViewModel) {
    val languages by model.languages.collectAsState()
    val installed by model.models.collectAsState()
    val importing by model.importing.collectAsState()
    // The picker callback reads this variable when a file arrives, so it must be set to the row's
    // language before the picker is launched.
    var pickingFor by remember { mutableStateOf(SpeechLanguage.English) }
    val picker = rememberModelZipPicker { source -> model.importModel(pickingFor, source) }
    Section(stringResource(Res.string.speech_models)) {
        Hint(stringResource(Res.string.model_info))
        languages.forEach { language ->
            val isInstalled = installed[language.id] == true
            Row(
                Modifier.fillMaxWidth().padding(top = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text(
                        stringResource(Res.string.model_name, language.name),
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        if (isInstalled) {
                            Icon(
                                AppIcons.checkCircle, null,
                                Modifier.size(14.dp),
                                tint = MaterialTheme.colorScheme.primary,
                            )
                            Spacer(Modifier.width(4.dp))
                        }
                        Text(
                            stringResource(
                                when {
                                    // An import in progress outranks the installed state. A
                                    // language whose model is being re-imported therefore reads as
                                    // importing, not installed.
                                    importing == language.id -> Res.string.importing_model
                                    isInstalled -> Res.string.model_installed
                                    else -> Res.string.model_missing
                                }
                            ),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
                // importing holds the id of the language being imported, or null when no import
                // runs. That row swaps its buttons for a spinner.
                if (importing == language.id) {
                    CircularProgressIndicator(Modifier.size(24.dp))
                } else {
                    if (isInstalled) {
                        TextButton(onClick = { model.removeModel(language) }) {
                            Text(stringResource(Res.string.remove_model))
                        }
                    }
                    // enabled = importing == null disables every import button while any language
                    // is importing. For example, while one language imports, the others cannot
                    // start a second import.
                    OutlinedButton(
                        onClick = { pickingFor = language; picker() },
                        enabled = importing == null,
                    ) {
                        Icon(AppIcons.add, null)
                        Spacer(Modifier.width(6.dp))
                        Text(stringResource(Res.string.import_model))
                    }
                }
            }
        }
    }
}

@Composable
private fun FolderSection(model: MainViewModel) {
    val folder by model.folder.collectAsState()
    val picker = rememberFolderPicker { model.setFolder(it) }
    Section(stringResource(Res.string.folder)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(AppIcons.folder, null, Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp))
            Text(folder.path, style = MaterialTheme.typography.bodyMedium)
        }
        when {
            // A lost permission takes precedence. The default-folder hint appears only for a
            // non-custom folder that still has access, and a custom folder with access shows
            // neither.
            folder.permissionLost -> WarningCard(stringResource(Res.string.folder_lost))
            !folder.isCustom -> Hint(stringResource(platformTexts.folderDefault))
        }
        // The platform-specific hint is optional and is drawn only when platformTexts provides
        // one.
        platformTexts.folderHint?.let { Hint(stringResource(it)) }
        FilledTonalButton(onClick = picker) {
            Icon(AppIcons.folder, null)
            Spacer(Modifier.width(8.dp))
            Text(stringResource(Res.string.choose_folder))
        }
    }
}

@Composable
private fun LanguageNameDialog(
    title: String,
    initial: String,
    onDismiss: () -> Unit,
    onSave: (String) -> StringResource?,
) {
    // The remembered state is seeded from initial only when the dialog enters composition. The
    // callers remove the dialog on close, so each opening starts from the given name.
    var name by remember { mutableStateOf(initial) }
    var error by remember { mutableStateOf<StringResource?>(null) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = { error = onSave(name) },
                enabled = name.isNotBlank(),
            ) { Text(stringResource(Res.string.save)) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(Res.string.cancel)) }
        },
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it.take(40); error = null },
                    label = { Text(stringResource(Res.string.language_name)) },
                    supportingText = { error?.let { Text(stringResource(it)) } },
                    isError = error != null,
                    singleLine = true,
                )
                Hint(stringResource(Res.string.language_name_hint))
            }
        },
    )
}

@Composable
private fun LazyStaggeredGridItemScope.BackgroundRecordingSection() =
    SettingsScreenSingletons.backgroundRecordingSection(this)

@Composable
private fun LazyStaggeredGridItemScope.PrivacySection() =
    SettingsScreenSingletons.privacySection(this)

/** A settings card: a title over its content. */
@Composable
fun Section(title: String, content: @Composable () -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        // Whatever content emits becomes children of this Column, so every control a section emits
        // directly gets the same 8dp spacing.
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.primary)
            content()
        }
    }
}

/** A short explanatory text in the muted colour. */
@Composable
fun Hint(message: String) {
    Text(message, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/** A warning in the error container colours. */
@Composable
private fun WarningCard(message: String) {
    Card(
        Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.errorContainer,
            contentColor = MaterialTheme.colorScheme.onErrorContainer,
        ),
    ) {
        // The icon and message share one row, with the icon centred vertically against the message
        // text.
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(AppIcons.warning, null, Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp))
            Text(message, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
