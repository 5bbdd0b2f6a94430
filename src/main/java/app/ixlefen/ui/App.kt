/*
 * Builds the app's root UI: a themed adaptive navigation scaffold that shows one of three screens,
 * picked by a saveable destination. All screens share one MainViewModel and one snackbar host. The
 * model comes from the current view-model store owner, or from a remembered fallback owner when
 * none is provided. Messages the model emits appear as snackbars, and each resume reloads its
 * state and model list.
 */
package app.ixlefen.ui

import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.adaptive.navigationsuite.NavigationSuiteScaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ixlefen.core.AppServices
import app.ixlefen.core.resolve
import org.jetbrains.compose.resources.stringResource

/**
 * Compose root of the app.
 */
@Composable
fun App(services: AppServices) {
    AppTheme {
        // Use the current view-model store owner; when none is provided, fall back to a
        // remembered owner with its own ViewModelStore.
        val activityOwner: ViewModelStoreOwner =
            LocalViewModelStoreOwner.current
                ?: remember {
                    // Remembered, so the fallback owner and its store last as long as this
                    // composition and are not rebuilt on recomposition.
                    object : ViewModelStoreOwner {
                        override val viewModelStore = ViewModelStore()
                    }
                }
        // The factory lambda runs only when the owner's store has no MainViewModel yet; later
        // recompositions get the same instance back.
        val model: MainViewModel =
            viewModel(viewModelStoreOwner = activityOwner) { MainViewModel(services) }
        // Saveable, so the selected screen survives configuration changes; Record is the starting
        // screen.
        var destination by rememberSaveable { mutableStateOf(Destination.Record) }

        val snackbarHostState = remember { SnackbarHostState() }
        // Keyed on the model, so collection restarts only if the instance changes.
        LaunchedEffect(model) {
            // showSnackbar suspends until the snackbar is gone, so messages appear one at a time,
            // in emission order.
            model.messages.collect { message -> snackbarHostState.showSnackbar(message.resolve()) }
        }

        // Re-read runtime state and the model list whenever the screen is resumed.
        LifecycleResumeEffect(model) {
            model.refresh()
            model.refreshModels()
            // Nothing needs undoing on pause, but LifecycleResumeEffect requires this block.
            onPauseOrDispose {}
        }

        // Every screen gets this same slot, so all messages go through one host state.
        val snackbarHost = @Composable { SnackbarHost(snackbarHostState) }
        // Navigation items follow the declaration order of Destination.entries.
        NavigationSuiteScaffold(
            navigationSuiteItems = {
                Destination.entries.forEach { item ->
                    item(
                        selected = destination == item,
                        onClick = { destination = item },
                        icon = { Icon(item.icon, contentDescription = null) },
                        label = { Text(stringResource(item.label)) },
                    )
                }
            },
        ) {
            // Only the selected screen is composed; the data persists in the shared model.
            when (destination) {
                Destination.Record -> RecordScreen(
                    model = model,
                    snackbarHost = snackbarHost,
                    onRecordings = { destination = Destination.Recordings },
                    onSettings = { destination = Destination.Settings },
                )

                Destination.Recordings -> RecordingsScreen(
                    vm = model,
                    snackbarHost = snackbarHost,
                    onBackToStart = { destination = Destination.Record },
                )

                Destination.Settings -> {
                    // System back from Settings returns to the Record screen.
                    PlatformBackHandler(enabled = true) { destination = Destination.Record }
                    // Settings gets no navigation callbacks; the user leaves it through the
                    // navigation items or the back handler.
                    SettingsScreen(vm = model, snackbarHost = snackbarHost)
                }
            }
        }
    }
}
