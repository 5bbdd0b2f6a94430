package app.ixlefen.ui

/**
 * Returns null for every item, whatever is passed.
 */
private object RecordingListNoKey: (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
