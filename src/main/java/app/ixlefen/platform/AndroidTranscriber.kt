package app.ixlefen.platform

import android.content.Context
import android.net.Uri
import app.ixlefen.core.AudioCleaner
import app.ixlefen.core.CleanOptions
import app.ixlefen.core.FolderEntry
import app.ixlefen.core.ModelMissingException
import app.ixlefen.core.SpeechLanguage
import app.ixlefen.core.Transcriber
import app.ixlefen.core.VoskText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.vosk.Model
import org.vosk.Recognizer

/**
 * Offline transcription with Vosk: the recording is decoded by [PcmReader], brought to at most
 * 16 kHz mono by [AudioCleaner] (every cleaning step off) and fed to a recognizer on the model of
 * the language; each finished phrase goes through [VoskText] into the caller's list.
 */
class AndroidTranscriber(private val context: Context, private val models: AndroidModels) : Transcriber {

    override suspend fun transcribe(
        language: SpeechLanguage,
        audio: FolderEntry,
        into: MutableList<String>,
        onProgress: (Float) -> Unit,
        isCancelled: () -> Boolean,
    ) = withContext(Dispatchers.IO) {
        val path = models.modelPath(language) ?: throw ModelMissingException(language)
        Model(path.absolutePath).use { model ->
            var recognizer: Recognizer? = null
            var cleaner: AudioCleaner? = null
            try {
                PcmReader(context, Uri.parse(audio.id), audio.size).read(
                    onStart = { rate ->
                        recognizer?.close()
                        val r = Recognizer(model, AudioCleaner.outputRate(rate).toFloat())
                        recognizer = r
                        cleaner = AudioCleaner(rate, PLAIN) { samples, count ->
                            if (r.acceptWaveForm(samples, count)) VoskText.addResult(r.result, into)
                        }
                    },
                    onChunk = { pcm, length -> cleaner?.write(pcm, length) },
                    onProgress = onProgress,
                    isCancelled = isCancelled,
                )
                if (!isCancelled()) {
                    cleaner?.finish()
                    recognizer?.let { VoskText.addResult(it.finalResult, into) }
                }
            } finally {
                recognizer?.close()
            }
        }
    }

    private companion object {
        val PLAIN = CleanOptions(removeSilence = false, reduceNoise = false, evenVolume = false, speed = 1f)
    }
}
