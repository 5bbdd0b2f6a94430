package app.ixlefen.ui

import androidx.compose.runtime.Composable

// Placeholder composable lambda used where no snackbar host is wanted.
private val NoSnackbarHost: @Composable () -> Unit = { }
