package app.ixlefen.platform

import java.io.File
import java.io.InputStream
import java.util.zip.ZipInputStream

/** Vosk model folders on disk: finding a model's root and installing one from a zip. */
object VoskModelFiles {
    /** A model root holds the acoustic model (`am`) and its configuration (`conf`). */
    private fun isRoot(dir: File): Boolean = File(dir, "am").isDirectory && File(dir, "conf").isDirectory

    /** The model root at or below [dir] (a zip usually wraps it in one folder), or null. */
    fun findRoot(dir: File): File? {
        if (!dir.isDirectory) return null
        if (isRoot(dir)) return dir
        return dir.listFiles()?.filter { it.isDirectory }?.sortedBy { it.name }?.firstNotNullOfOrNull(::findRoot)
    }

    /**
     * Unzips [zip] into a temporary folder in [tempParentDir], finds the model root there and moves
     * it to [targetDir], replacing what was there. A zip without a model leaves [targetDir] alone.
     */
    fun install(zip: InputStream, tempParentDir: File, targetDir: File) {
        val temp = File.createTempFile("import", "", tempParentDir).apply { delete(); mkdirs() }
        try {
            ZipInputStream(zip.buffered()).use { input ->
                while (true) {
                    val entry = input.nextEntry ?: break
                    val out = File(temp, entry.name)
                    if (entry.isDirectory) {
                        out.mkdirs()
                    } else {
                        out.parentFile?.mkdirs()
                        out.outputStream().use { input.copyTo(it) }
                    }
                }
            }
            val root = findRoot(temp) ?: throw IllegalArgumentException("The zip holds no Vosk model")
            targetDir.deleteRecursively()
            if (!root.renameTo(targetDir)) {
                root.copyRecursively(targetDir, overwrite = true)
            }
        } finally {
            temp.deleteRecursively()
        }
    }
}
