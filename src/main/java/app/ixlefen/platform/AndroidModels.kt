/*
 * Stores one offline speech model per language in a folder named by the language id under the
 * app's private models directory. Install checks, removal and import run on the IO dispatcher.
 * Import opens a content URI through the content resolver and passes the stream to VoskModelFiles,
 * which unpacks it into the language folder.
 */
package app.ixlefen.platform

import android.content.Context
import android.net.Uri
import app.ixlefen.core.SpeechLanguage
import app.ixlefen.core.SpeechModels
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Manages the offline Vosk models. Models live under app-internal storage
 * (`Context.filesDir/models/<id>/`).
 */
class AndroidModels(private val context: Context) : SpeechModels {

    /**
     * This is recomputed on every access, so mkdirs recreates the models folder if something has
     * deleted it.
     */
    private val modelsDir: File
        get() = File(context.filesDir, "models").apply { mkdirs() }

    private fun langDir(language: SpeechLanguage) = File(modelsDir, language.id)

    /** The folder holding this language's model, or null if not installed. */
    fun modelPath(language: SpeechLanguage): File? = VoskModelFiles.findRoot(langDir(language))

    override suspend fun isInstalled(language: SpeechLanguage): Boolean =
        withContext(Dispatchers.IO) { modelPath(language) != null }

    override suspend fun remove(language: SpeechLanguage) {
        withContext(Dispatchers.IO) {
            langDir(language).deleteRecursively()
        }
    }

    override suspend fun import(language: SpeechLanguage, source: String) =
        withContext(Dispatchers.IO) {
            val uri = Uri.parse(source)
            // The stream is closed by use once install returns. A null stream from the resolver
            // ends in an IllegalStateException.
            context.contentResolver.openInputStream(uri)?.use { input ->
                VoskModelFiles.install(input, tempParentDir = modelsDir, targetDir = langDir(language))
            } ?: error("Can’t open the file")
        }
}
