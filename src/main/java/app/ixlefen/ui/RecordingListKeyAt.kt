package app.ixlefen.ui

import app.ixlefen.core.Recording

private class RecordingListKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Recording>,
): (Int) -> Any {
    /**
     * Maps an index to its item's key; i must be within bounds.
     */
    override fun invoke(i: Int): Any = key(items[i])
}
