package app.ixlefen.ui

import app.ixlefen.core.Recording

private class RecordingListContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Recording>,
): (Int) -> Any? {
    /**
     * Maps an index to its item's content type; i must be within bounds.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
