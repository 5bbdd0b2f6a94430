package app.ixlefen.platform

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.ixlefen.core.FolderEntry
import app.ixlefen.core.FolderInfo
import app.ixlefen.core.RecordingStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The recording library in the folder that [AndroidSettings.folderUri] names (or the app-private
 * fallback). A new [AndroidFolder] is made for each call, so a grant lost meanwhile is noticed.
 */
class AndroidStore(private val context: Context) : RecordingStore {
    private val settings = AndroidSettings(context)

    private fun folder() = AndroidFolder(context)

    override suspend fun info(): FolderInfo = withContext(Dispatchers.IO) {
        val folder = folder()
        FolderInfo(folder.displayPath(), folder.isCustom(), folder.permissionLost)
    }

    /** Takes and keeps the read and write grant on the picked tree, then remembers it. */
    override suspend fun setFolder(location: String) = withContext(Dispatchers.IO) {
        val uri = Uri.parse(location)
        context.contentResolver.takePersistableUriPermission(
            uri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
        )
        settings.folderUri = uri
    }

    override suspend fun list(): List<FolderEntry> = withContext(Dispatchers.IO) { folder().list() }

    override suspend fun readText(entry: FolderEntry): String? = withContext(Dispatchers.IO) {
        folder().readText(Uri.parse(entry.id))
    }

    override suspend fun writeText(name: String, text: String): Boolean = withContext(Dispatchers.IO) {
        folder().writeText(name, text) != null
    }

    override suspend fun rename(entry: FolderEntry, newName: String): Boolean = withContext(Dispatchers.IO) {
        folder().rename(Uri.parse(entry.id), newName) != null
    }

    override suspend fun delete(entry: FolderEntry): Boolean = withContext(Dispatchers.IO) {
        folder().delete(Uri.parse(entry.id))
    }
}
