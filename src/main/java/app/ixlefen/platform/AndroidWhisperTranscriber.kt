/*
 * Streams a recording through cleaning, resampling and chunking into the native Whisper engine on
 * the IO dispatcher, and appends the recognized text to the caller's list. The reader's callbacks
 * drive everything: frames go to the AudioCleaner made in onStart, whose output is scaled to
 * floats, upsampled and handed to the SpeechChunker, which passes each chunk to transcribeChunk.
 * Progress lives in two shared locals: the reader sets covered, and each decode is mapped onto the
 * span from the previous chunk's end up to that value. A daemon thread aborts the decode on
 * cancellation, and the finally block stops it and frees the handle.
 */
package app.ixlefen.platform

import android.content.Context
import android.net.Uri
import app.ixlefen.core.AudioCleaner
import app.ixlefen.core.CleanOptions
import app.ixlefen.core.FolderEntry
import app.ixlefen.core.SpeechChunker
import app.ixlefen.core.SpeechLanguage
import app.ixlefen.core.Transcriber
import app.ixlefen.core.WhisperLanguage
import app.ixlefen.core.WhisperModelMissingException
import app.ixlefen.core.WhisperText
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Transcribes a recording offline with a local Whisper model. The audio is cleaned, brought to
 * 16 kHz with an [Upsampler], and decoded one [SpeechChunker] chunk at a time: silent chunks are
 * skipped, and progress is reported while each chunk decodes and after it. Recognized segments are
 * appended to the output as text ([WhisperText]).
 */
class AndroidWhisperTranscriber(
  private val context: Context,
  private val models: AndroidWhisperModels,
) : Transcriber {

  private companion object {
    /** The sample rate the Whisper engine decodes at. */
    const val TARGET_RATE = 16000
  }

  override suspend fun transcribe(
    language: SpeechLanguage,
    audio: FolderEntry,
    into: MutableList<String>,
    onProgress: (Float) -> Unit,
    isCancelled: () -> Boolean,
  ) {
    withContext(Dispatchers.IO) {
      // A missing model fails before the native library is touched at all.
      val file = models.file() ?: throw WhisperModelMissingException()

      // Refuse explicitly when the native engine cannot load, naming a way past it.
      if (!WhisperNative.available(context)) {
        throw IllegalStateException("Whisper doesn’t work on this device. Choose Vosk in Settings")
      }

      val handle = WhisperNative.load(file.absolutePath)
      // A zero handle means the load failed, and lastError holds the reason.
      if (handle == 0L) throw IllegalStateException(WhisperNative.lastError())

      // Poll for cancellation on a helper thread and abort a running decode as soon as it is
      // requested.
      val watching = AtomicBoolean(true)
      // Polling every 200 ms means an abort follows a cancellation within about that long. As a
      // daemon, the thread never keeps the process alive.
      val canceller =
        thread(name = "whisper-cancel", isDaemon = true) {
          while (watching.get()) {
            if (isCancelled()) {
              WhisperNative.abort(handle)
              break
            }
            try {
              Thread.sleep(200)
            } catch (_: InterruptedException) {
              break
            }
          }
        }

      try {
        // An English-only model is always asked for English.
        val tag =
          if (WhisperNative.isEnglishOnly(handle)) "en" else WhisperLanguage.codeFor(language)
        val cores = threads()

        // How far the reader has got through the file.
        var covered = 0f
        // Progress already reported when the previous chunk finished.
        var coveredAtStart = 0f

        fun transcribeChunk(chunk: FloatArray) {
          // Cancelled: nothing decodes and the bar stays where it is.
          if (isCancelled()) return
          val before = coveredAtStart
          // Taking the maximum keeps the bar from moving backwards when the reader has not
          // advanced since the last chunk. For example, with before 0.3 and covered 0.5, a decode
          // at 50% reports 0.4.
          val after = maxOf(covered, before)
          if (!SpeechChunker.isSilent(chunk)) {
            // An aborted decode also returns null; that must not read as a failure.
            val segments =
              WhisperNative.transcribe(
                handle,
                chunk,
                tag,
                cores,
                WhisperText.prompt(into),
                WhisperNative.Progress { percent ->
                  onProgress(before + (after - before) * (percent.coerceIn(0, 100) / 100f))
                },
              )
            if (segments == null) {
              if (!isCancelled()) {
                throw IllegalStateException(WhisperNative.lastError())
              }
              return
            }
            // Segments are appended only after a full decode, so the prompt for the next chunk
            // includes this chunk's text.
            WhisperText.addSegments(segments, into)
          }
          // This advances even for a silent chunk, so the next chunk starts from here.
          coveredAtStart = after
          // A silent chunk decodes nothing and just moves the bar on.
          onProgress(after)
        }

        val chunker = SpeechChunker(emit = ::transcribeChunk)

        // Silence removal, noise reduction and even volume are off, and the speed is 1x.
        val options = CleanOptions(false, reduceNoise = false, evenVolume = false, speed = 1f)
        var cleaner: AudioCleaner? = null
        // Grows to the largest count seen and is reused for every callback.
        var buffer = FloatArray(4096)
        PcmReader(context, Uri.parse(audio.id), audio.size)
          .read(
            onStart = { sourceRate ->
              // The recording's own rate is kept unless it is implausible; 16 kHz is only what the
              // engine decodes at.
              val rate = sourceRate.takeIf { it in 4_000..192_000 } ?: TARGET_RATE
              val upsampler = Upsampler(AudioCleaner.outputRate(rate), TARGET_RATE)
              cleaner =
                AudioCleaner(rate, options) { frames, count ->
                  if (buffer.size < count) buffer = FloatArray(count)
                  // This scales 16-bit samples into the range -1 to just under 1; for example,
                  // -32768 becomes -1.
                  for (i in 0 until count) buffer[i] = frames[i] / 32768f
                  // The upsampler reuses its output array, so the chunker takes each block before
                  // the next call.
                  upsampler.process(buffer, count) { samples, written ->
                    chunker.add(samples, 0, written)
                  }
                }
            },
            onChunk = { frames, count -> cleaner?.write(frames, count) },
            onProgress = { progress -> covered = progress },
            isCancelled = isCancelled,
          )

        // A cancelled run flushes nothing into the decoder, and the bar is not jumped to 100%
        // either — it stays where it was.
        if (!isCancelled()) {
          // The cleaner is flushed first so that its tail reaches the chunker before the chunker's
          // own flush.
          cleaner?.finish()
          // Decode whatever speech the chunker still holds, then report the whole file covered.
          covered = 1f
          // Because covered is 1 here, the final chunk's progress ends at 1.
          chunker.finish()
        }
      } finally {
        // Stops the watcher before the handle it aborts is freed.
        watching.set(false)
        canceller.interrupt()
        canceller.join()
        WhisperNative.free(handle)
      }
    }
  }

  /** Uses up to four threads, and at least one. */
  private fun threads(): Int {
    // For example, 8 cores give 4 threads and 2 cores give 2.
    val cores = Runtime.getRuntime().availableProcessors()
    return minOf(4, cores).coerceAtLeast(1)
  }
}
