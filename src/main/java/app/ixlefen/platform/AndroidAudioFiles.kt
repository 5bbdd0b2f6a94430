/*
 * Adapts the core AudioFiles interface to Android. Reading decodes the entry's id, parsed as a
 * Uri, through PcmReader. Writing starts with a temp file in the cache, picks a WAV or AAC writer
 * for the format, and gives it a save callback. That callback copies the finished temp file into
 * the folder that AndroidFolder resolves.
 */
package app.ixlefen.platform

import android.content.Context
import android.net.Uri
import app.ixlefen.core.AudioFiles
import app.ixlefen.core.AudioOutput
import app.ixlefen.core.FolderEntry
import app.ixlefen.core.OutputFormat
import java.io.File

class AndroidAudioFiles(private val context: Context) : AudioFiles {
    override fun readPcm(
        audio: FolderEntry,
        onStart: (Int) -> Unit,
        onChunk: (ByteArray, Int) -> Unit,
        onProgress: (Float) -> Unit,
        isCancelled: () -> Boolean,
    ) {
        PcmReader(context, Uri.parse(audio.id), audio.size)
            .read(onStart, onChunk, onProgress, isCancelled)
    }

    override fun createOutput(sampleRate: Int, format: OutputFormat): AudioOutput {
        val directory = File(context.cacheDir, "processing").apply {
            // Clear temp files left behind by earlier runs so they can't accumulate
            mkdirs()
            // Every call wipes the whole directory, including the temp file of any output created
            // by an earlier call.
            listFiles()?.forEach { it.delete() }
        }
        val file = File.createTempFile("copy", ".${format.extension}", directory)
        val mime = if (format == OutputFormat.M4a) "audio/mp4" else "audio/x-wav"
        val save = { temp: File, name: String -> copyIntoFolder(temp, name, mime) }
        return when (format) {
            OutputFormat.Wav -> TempWavFile(file, sampleRate, save)
            OutputFormat.M4a -> AacFile(file, sampleRate, save)
        }
    }

    internal fun copyIntoFolder(temp: File, name: String, mime: String): Boolean {
        val folder = AndroidFolder(context)
        // An existing file with the same name is reused, and mode "wt" truncates it, so saving
        // under a taken name overwrites instead of adding a duplicate.
        val uri = folder.findByName(name) ?: folder.createFile(name, mime) ?: return false
        context.contentResolver.openOutputStream(uri, "wt")?.use { out ->
            temp.inputStream().use { input -> input.copyTo(out, 64 * 1024) }
        } ?: return false
        return true
    }

    override fun canWrite(format: OutputFormat): Boolean = true
}
