package app.ixlefen.platform

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import app.ixlefen.core.FolderEntry
import java.io.File

/**
 * Recordings go to the folder picked by the user, tracked through a persisted tree Uri, as long as
 * read and write permission on it is still held. Otherwise they land in an app-private Recordings
 * folder.
 */
class AndroidFolder(private val context: Context) {
    private val resolver: ContentResolver = context.contentResolver

    /**
     * The picked tree Uri, only when its persisted grant is still held read and write. Checked when
     * this object is created.
     */
    // Checked once, so a grant revoked later is not noticed by this instance.
    private val treeUri: Uri? = AndroidSettings(context).folderUri?.takeIf { hasPermission(it) }

    fun isCustom(): Boolean = treeUri != null

    /**
     * True when a folder was picked but its grant is no longer held, as opposed to no folder ever
     * being set. `isCustom()` reads false for both.
     */
    val permissionLost: Boolean
        get() = AndroidSettings(context).folderUri != null && treeUri == null

    private fun hasPermission(uri: Uri): Boolean =
        resolver.persistedUriPermissions.any {
            // A grant that only allows reading or only allows writing does not count.
            it.uri == uri && it.isReadPermission && it.isWritePermission
        }

    /**
     * The app-private fallback directory used when there's no usable custom folder. Created on
     * demand.
     */
    private fun fallbackDir(): File =
        File(context.getExternalFilesDir(null) ?: context.filesDir, "Recordings").apply { mkdirs() }

    fun displayPath(): String {
        val uri = treeUri ?: return fallbackDir().absolutePath
        val id = DocumentsContract.getTreeDocumentId(uri)
        // Tree ids have the form "volume:path". For example, "primary:Music/Rec" shows as
        // "/Music/Rec" and "1234-ABCD:Rec" as "1234-ABCD:/Rec". An id without a colon becomes "/"
        // plus the whole id.
        val path = id.substringAfter(':', id)
        val volume = id.substringBefore(':', "")
        return if (volume == "primary" || volume.isEmpty()) {
            "/$path"
        } else {
            "$volume:/$path"
        }
    }

    fun list(): List<FolderEntry> {
        val uri = treeUri
        if (uri == null) {
            return fallbackDir()
                .listFiles()?.filter { it.isFile }?.map { file ->
                    FolderEntry(Uri.fromFile(file).toString(), file.name, file.length(), file.lastModified())
                } ?: return emptyList()
        }
        val children = DocumentsContract.buildChildDocumentsUriUsingTree(
            uri,
            DocumentsContract.getTreeDocumentId(uri),
        )
        val columns = arrayOf(
            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
            DocumentsContract.Document.COLUMN_SIZE,
            DocumentsContract.Document.COLUMN_LAST_MODIFIED,
            DocumentsContract.Document.COLUMN_MIME_TYPE,
        )
        return resolver.query(children, columns, null, null, null)?.use { cursor ->
            buildList {
                while (cursor.moveToNext()) {
                    // Indexes follow the `columns` order: 0 id, 1 name, 2 size, 3 modified, 4 MIME
                    // type. Subfolders are skipped.
                    if (cursor.getString(4) == DocumentsContract.Document.MIME_TYPE_DIR) {
                        continue
                    }
                    add(
                        FolderEntry(
                            DocumentsContract.buildDocumentUriUsingTree(uri, cursor.getString(0)).toString(),
                            cursor.getString(1) ?: continue,
                            if (cursor.isNull(2)) 0 else cursor.getLong(2),
                            if (cursor.isNull(3)) 0 else cursor.getLong(3),
                        ),
                    )
                }
            }
        }.orEmpty()
    }

    /**
     * Lists the whole folder on every call and matches the exact name only.
     */
    fun findByName(name: String): Uri? = list().firstOrNull { it.name == name }?.let { Uri.parse(it.id) }

    fun createFile(name: String, mime: String): Uri? {
        val uri = treeUri
        if (uri == null) {
            // A raw file in the app-private fallback directory, identified by a file:// Uri as
            // list() reports it.
            val finalFile = File(fallbackDir(), name)
            // An existing file is reused. Null only when it is missing and can't be created.
            if (!finalFile.exists() && !finalFile.createNewFile()) return null
            return Uri.fromFile(finalFile)
        }
        val parent = DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri))
        return DocumentsContract.createDocument(resolver, parent, mime, name)
    }

    fun writeText(name: String, text: String): Uri? {
        val uri = findByName(name) ?: createFile(name, "text/plain") ?: return null
        // "wt" truncates any earlier, longer content.
        resolver.openOutputStream(uri, "wt")?.use { out ->
            out.write(text.toByteArray())
        } ?: return null
        return uri
    }

    fun readText(uri: Uri): String =
        resolver.openInputStream(uri)?.use { it.readBytes().toString(Charsets.UTF_8) }.orEmpty()

    /**
     * Rename a file. Returns the renamed Uri, or null when another file already has that name or
     * the rename fails.
     */
    fun rename(uri: Uri, newName: String): Uri? {
        if (uri.scheme == "file") {
            // file:// Uris come from the app-private fallback directory.
            val file = File(uri.path ?: return null)
            val target = File(file.parentFile, newName)
            // java.io.File.renameTo is a POSIX rename(2), which silently overwrites whatever sits
            // at the destination. Check collision ourselves instead, so both branches enforce it.
            if (target.exists()) {
                return null
            }
            // renameTo returns false on a race or any other failure, which translates cleanly to the
            // existing null-return contract.
            return if (file.renameTo(target)) Uri.fromFile(target) else null
        }
        // Refuse a name that is already taken in the folder.
        if (list().any { it.name == newName }) {
            return null
        }
        return DocumentsContract.renameDocument(resolver, uri, newName)
    }

    fun delete(uri: Uri): Boolean = if (uri.scheme == "file") {
        // A null path becomes "", so delete() returns false.
        File(uri.path.orEmpty()).delete()
    } else {
        DocumentsContract.deleteDocument(resolver, uri)
    }
}
