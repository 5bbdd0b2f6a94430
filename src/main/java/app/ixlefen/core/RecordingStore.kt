package app.ixlefen.core

/** File storage and text I/O for the recording library. */
interface RecordingStore {
    suspend fun info(): FolderInfo?
    suspend fun setFolder(location: String)

    suspend fun list(): List<FolderEntry>

    suspend fun readText(entry: FolderEntry): String?
    suspend fun writeText(name: String, text: String): Boolean

    suspend fun rename(entry: FolderEntry, newName: String): Boolean
    suspend fun delete(entry: FolderEntry): Boolean
}
