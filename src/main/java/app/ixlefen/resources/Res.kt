package app.ixlefen.resources

/** The app's Compose resources; String0_commonMain and String1_commonMain add each string to [string]. */
object Res {
    object string
}
