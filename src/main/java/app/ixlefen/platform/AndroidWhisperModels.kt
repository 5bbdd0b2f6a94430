/*
 * Copies a user-chosen Whisper model from a content URI into app-private storage, and reports or
 * removes it. An import streams the source into a temporary file and checks its size and first
 * four bytes. Only then does it rename the file over the model and save the display name beside
 * it. A missing or empty model file counts as no model. All file work runs on the IO dispatcher.
 */
package app.ixlefen.platform

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import app.ixlefen.core.WhisperModelInfo
import app.ixlefen.core.WhisperModels
import java.io.File
import java.io.RandomAccessFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Manages the user-imported Whisper GGML model. The chosen file is copied
 * into app-private storage.
 *
 * Stored as `whisper/model.bin` beside an `whisper/name.txt` carrying the
 * user-facing name. The first bytes are validated to reject files that aren't
 * Whisper ggml models, such as a GGUF language model.
 */
class AndroidWhisperModels(private val context: Context) : WhisperModels {

    /**
     * Recomputed on each access, so mkdirs recreates the directory if it was deleted.
     */
    private val dir: File get() = File(context.filesDir, "whisper").apply { mkdirs() }
    private val modelFile: File get() = File(dir, "model.bin")
    private val nameFile: File get() = File(dir, "name.txt")

    /** The installed model file, or null when no model is installed. */
    fun file(): File? = modelFile.takeIf { it.isFile && it.length() > 0 }

    override suspend fun installed(): WhisperModelInfo? = withContext(Dispatchers.IO) {
        val f = file() ?: return@withContext null
        // A failed read and a blank name both fall back to the default name, and the English-only
        // flag is derived from the name actually used.
        val name = runCatching { nameFile.readText().trim() }.getOrNull()
            ?.takeIf { it.isNotEmpty() } ?: "Whisper model"
        WhisperModelInfo(fileName = name, size = f.length(), englishOnly = isEnglishOnlyName(name))
    }

    override suspend fun import(source: String) = withContext(Dispatchers.IO) {
        val uri = Uri.parse(source)
        val name = displayName(uri) ?: "Whisper model"
        val tmp = File(dir, "import.tmp")
        try {
            context.contentResolver.openInputStream(uri).use { input ->
                checkNotNull(input) { "Can’t open the file" }
                // Copies in 1 MiB chunks (1 shl 20 = 1,048,576 bytes).
                tmp.outputStream().use { input.copyTo(it, bufferSize = 1 shl 20) }
            }
            // A rejected file throws here, before the current model is touched.
            checkModel(tmp)
            modelFile.delete()
            check(tmp.renameTo(modelFile)) { "Couldn’t install the model" }
            nameFile.writeText(name)
        } finally {
            // After a successful rename the temporary file is gone, so this only clears what a
            // failed import leaves behind.
            tmp.delete()
        }
    }

    override suspend fun remove() {
        withContext(Dispatchers.IO) {
            modelFile.delete()
            nameFile.delete()
        }
    }

    /**
     * A query failure, a null cursor or an empty result gives null.
     */
    private fun displayName(uri: Uri): String? =
        runCatching {
            context.contentResolver.query(
                uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null,
            )?.use { c -> if (c.moveToFirst()) c.getString(0) else null }
        }.getOrNull()

    /** Reject files that can't be a Whisper ggml model, with a helpful reason. */
    private fun checkModel(f: File) {
        // Rejecting files of one million bytes or fewer also ensures that readFully has four bytes
        // to read.
        if (f.length() <= 1_000_000) {
            throw IllegalArgumentException("This file is too small to be a Whisper model")
        }
        val magic = ByteArray(4)
        RandomAccessFile(f, "r").use { it.readFully(magic) }
        // ISO-8859-1 maps each byte to one char, so the bytes compare directly against the tags.
        val head = String(magic, Charsets.ISO_8859_1)
        when (head) {
            "lmgg" -> Unit // whisper.cpp ggml magic
            "GGUF" -> throw IllegalArgumentException(
                "This is a language model (.gguf), not a Whisper model. " +
                    "Choose a ggml-….bin file from whisper.cpp",
            )
            else -> throw IllegalArgumentException(
                "This file isn’t a Whisper model. Choose a ggml-….bin file from whisper.cpp",
            )
        }
    }

    companion object {
        /**
         * Matches en as a separate token, in any case: ggml-base.en.bin and model_EN match, while
         * tiny-end.bin does not.
         */
        fun isEnglishOnlyName(name: String): Boolean =
            Regex("""(?i)[.\-_]en([.\-_]|$)""").containsMatchIn(name)
    }
}
