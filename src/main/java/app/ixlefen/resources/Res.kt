package app.ixlefen.resources

/** The app's Compose resources; String0.commonMain.kt and String1.commonMain.kt add each string to [string]. */
object Res {
    object string
}
