package app.ixlefen.core

/** A file in the recordings folder: its platform [id] (a URI), [name], [size] in bytes and [modified] time. */
data class FolderEntry(val id: String, val name: String, val size: Long, val modified: Long)
