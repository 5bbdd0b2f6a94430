package app.ixlefen.core

import app.ixlefen.resources.Res
import app.ixlefen.resources.busy
import app.ixlefen.resources.compressed_saved
import app.ixlefen.resources.m4a_unavailable
import app.ixlefen.resources.model_missing_for_lang
import app.ixlefen.resources.no_audio
import app.ixlefen.resources.no_speech
import app.ixlefen.resources.partial_saved
import app.ixlefen.resources.processing_cancelled
import app.ixlefen.resources.processing_failed
import app.ixlefen.resources.saved_as
import app.ixlefen.resources.shortened_saved
import app.ixlefen.resources.transcript_partial
import app.ixlefen.resources.transcript_saved
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Runs transcription, shortening and compression of recordings, one job at a time.
 *
 * Shortening and conversion stream the audio from the decoder through the cleaner
 * to the encoder. Work runs on the default dispatcher; progress is published in
 * [job], outcomes in [messages]. Work that stops early keeps what was finished
 * and reports how far it got.
 */
object Processor {

    data class Job(val fileName: String, val task: Task, val progress: Float)
    enum class Task { Transcribe, Shorten, Compress }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private val _job = MutableStateFlow<Job?>(null)
    val job: StateFlow<Job?> = _job.asStateFlow()

    /**
     * With 8 spare slots, tryEmit does not suspend while subscribers are slow. With no subscriber
     * the message is dropped, and lastOutcome still holds it.
     */
    private val _messages = MutableSharedFlow<UiMessage>(extraBufferCapacity = 8)
    val messages: SharedFlow<UiMessage> = _messages.asSharedFlow()

    /** The most recently reported outcome; cleared when a job starts. */
    @Volatile
    var lastOutcome: UiMessage? = null
        private set

    @Volatile
    private var cancelled = false

    @Volatile
    private var lastProgress = 0f

    private const val STABLE = 0.002f

    fun transcribe(services: AppServices, recording: Recording) =
        start(services, recording, Task.Transcribe) { transcribeNow(services, recording) }

    fun shorten(services: AppServices, recording: Recording, options: CleanOptions) =
        start(services, recording, Task.Shorten) { shortenNow(services, recording, options) }

    fun compress(services: AppServices, recording: Recording) =
        start(services, recording, Task.Compress) { compressNow(services, recording) }

    fun cancel() {
        // Cancelling is cooperative: the transcriber and the decoder poll this flag, and the job
        // ends only when they check it.
        cancelled = true
    }

    private fun start(
        services: AppServices,
        recording: Recording,
        task: Task,
        work: suspend () -> Unit,
    ) {
        // The slot is taken atomically, so only one job can run at a time; a second call gets the
        // busy message and starts nothing. The slot is freed in the finally block below.
        if (!_job.compareAndSet(null, Job(recording.audio.name, task, 0f))) {
            _messages.tryEmit(UiMessage(Res.string.busy))
            return
        }
        // These are reset only after the slot is taken, so a cancel() sent before this start has
        // no effect on the new job.
        cancelled = false
        lastProgress = 0f
        lastOutcome = null
        // If the service cannot start, the work still runs.
        runCatching { services.onProcessingStarted() }
            .onFailure { log("Couldn’t start the background service", it) }
        scope.launch {
            try {
                work()
            } catch (e: Cancelled) {
                report(UiMessage(Res.string.processing_cancelled))
            } catch (e: FormatUnavailableException) {
                report(UiMessage(Res.string.m4a_unavailable))
            } catch (e: ModelMissingException) {
                report(UiMessage(Res.string.model_missing_for_lang, e.language.name))
            } catch (t: Throwable) {
                log("${task.name} of ${recording.audio.name} failed at ${lastProgress.percent()}", t)
                report(UiMessage(Res.string.processing_failed, t.describe()))
            } finally {
                _job.value = null
            }
        }
    }

    private fun report(message: UiMessage) {
        lastOutcome = message
        _messages.tryEmit(message)
    }

    private fun setProgress(value: Float) {
        // NaN or infinite values count as 0, and everything else is clamped, so 1.3 becomes 1.0
        // and -0.2 becomes 0.0.
        val clamped = if (value.isNaN() || value.isInfinite()) 0f else value.coerceIn(0f, 1f)
        // This is stored even when the change is not published, so logs and partial notes use the
        // exact figure.
        lastProgress = clamped
        val current = _job.value ?: return
        // Tiny changes are not published; 1.0 always is.
        if (clamped < 1f && abs(clamped - current.progress) < STABLE) return
        // If the job was cleared in the meantime, it stays null.
        _job.update { it?.copy(progress = clamped) }
    }

    // ---- Transcription ---------------------------------------------------

    private suspend fun transcribeNow(services: AppServices, recording: Recording) {
        val lines = mutableListOf<String>()
        var failure: Throwable? = null
        try {
            services.transcriber.transcribe(
                services.settings.currentLanguage(),
                recording.audio,
                lines,
                ::setProgress,
                { cancelled },
            )
        } catch (e: ModelMissingException) {
            // This is rethrown at once so the caller reports the missing model instead of saving a
            // partial transcript.
            throw e
        } catch (t: Throwable) {
            failure = t
        }

        // A cancel takes priority over a failure, so any lines already recognised are dropped and
        // not saved.
        if (cancelled) throw Cancelled()

        val name = Naming.transcriptName(recording.audio.name)
        val error = failure
        if (error != null) {
            // A failure with no text yet goes to the generic failure report.
            if (lines.isEmpty()) throw error
            // Save the text recognised so far, with a note where it stopped.
            val at = lastProgress.percent()
            log("Transcription of ${recording.audio.name} stopped at $at; saving the partial text", error)
            val text = buildString {
                appendLine(lines.joinToString("\n"))
                appendLine()
                appendLine("[Transcription stopped at $at: ${error.describe()}]")
            }
            try {
                saveTranscript(services, recording, name, text)
            } catch (t: Throwable) {
                // Saving failed: the original error is rethrown.
                log("Couldn’t save the partial transcript", t)
                throw error
            }
            report(UiMessage(Res.string.transcript_partial, at, error.describe(), name))
            return
        }

        if (lines.isEmpty()) {
            // Nothing was recognised: no transcript is written.
            report(UiMessage(Res.string.no_speech))
            return
        }

        saveTranscript(services, recording, name, lines.joinToString("\n") + "\n")
        report(UiMessage(Res.string.transcript_saved, name))
    }

    private suspend fun saveTranscript(
        services: AppServices,
        recording: Recording,
        name: String,
        text: String,
    ) {
        // A false result from writeText becomes an IllegalStateException, which start reports as a
        // failure.
        check(services.store.writeText(name, text)) { "Can’t write $name" }
        // An older transcript under another name is removed.
        val previous = recording.transcript
        // A transcript with the same name was just overwritten, so it must not be deleted.
        if (previous != null && previous.name != name) {
            runCatching { services.store.delete(previous) }
        }
    }

    // ---- Shortening and conversion ----------------------------

    private suspend fun shortenNow(services: AppServices, recording: Recording, options: CleanOptions) {
        val target = options.format
        val name = Naming.shortenedName(recording.audio.name, target)
        // Null means writeCopy has already reported, either no audio or a partial copy, so the
        // other formats are left alone.
        val copy = writeCopy(services, recording, options, target, name) ?: return
        // Shortened copies in the other formats, and their transcripts, are removed.
        for (other in OutputFormat.entries) {
            if (other == target) continue
            val stale = Naming.shortenedName(recording.audio.name, other)
            services.store.list()
                .filter { it.name == stale || it.name == Naming.transcriptName(stale) }
                .forEach { runCatching { services.store.delete(it) } }
        }
        report(
            UiMessage(
                Res.string.shortened_saved,
                name,
                formatDuration(copy.afterMs),
                formatDuration(copy.beforeMs),
            ),
        )
    }

    /**
     * A plain conversion to M4A: the copy goes through the cleaner and encoder
     * with the cleaning switched off.
     */
    private suspend fun compressNow(services: AppServices, recording: Recording) {
        val name = Naming.m4aName(recording.audio.name)
        val options = CleanOptions(
            removeSilence = false,
            reduceNoise = false,
            evenVolume = false,
            speed = 1f,
        )
        writeCopy(services, recording, options, OutputFormat.M4a, name) ?: return
        // If the written file is not listed, the message is sent without sizes.
        val written = services.store.list().firstOrNull { it.name == name }?.size
        report(
            if (written == null) {
                UiMessage(Res.string.saved_as, name)
            } else {
                UiMessage(
                    Res.string.compressed_saved,
                    name,
                    formatFileSize(written),
                    formatFileSize(recording.audio.size),
                )
            },
        )
    }

    private class CopyResult(val beforeMs: Long, val afterMs: Long)

    /**
     * Decoder → cleaner → encoder, straight through. Returns null, after reporting,
     * when there was nothing to write or only the part that was done was saved.
     */
    private suspend fun writeCopy(
        services: AppServices,
        recording: Recording,
        options: CleanOptions,
        target: OutputFormat,
        name: String,
    ): CopyResult? = withContext(Dispatchers.IO) {
        val audioFiles = services.audioFiles
        /**
         * This is checked before anything is decoded, so an unsupported format never creates an
         * output.
         */
        if (!audioFiles.canWrite(target)) throw FormatUnavailableException()

        var rateIn = 0
        var cleaner: AudioCleaner? = null
        var encoder: AudioOutput? = null

        var result: CopyResult? = null
        var readFailure: Throwable? = null
        try {
            try {
                // onStart may run more than once. Each time, the previous encoder is discarded
                // and a new cleaner and encoder are built for the new rate.
                audioFiles.readPcm(
                    audio = recording.audio,
                    onStart = { rate ->
                        encoder?.discard()
                        rateIn = rate
                        val out = audioFiles.createOutput(AudioCleaner.outputRate(rate), target)
                        encoder = out
                        cleaner = AudioCleaner(rate, options) { s, l -> out.write(s, l) }
                    },
                    onChunk = { data, bytes -> cleaner?.write(data, bytes) },
                    onProgress = ::setProgress,
                    isCancelled = { cancelled },
                )
            } catch (t: Throwable) {
                // A failure during the read does not end the copy: what already
                // reached the encoder can still be saved.
                readFailure = t
            }
            // A cancel beats a partial save; the finally block discards the uncommitted output.
            if (cancelled) throw Cancelled()
            val c = cleaner
            val out = encoder
            // A failure before any sample reached the cleaner leaves nothing to keep, so the
            // original error is rethrown.
            if (readFailure != null && (c == null || out == null || c.samplesIn == 0L)) {
                throw readFailure
            }
            if (c == null || out == null || c.samplesIn == 0L) {
                // Nothing was decoded: there is nothing to write.
                report(UiMessage(Res.string.no_audio))
                return@withContext null
            }
            if (readFailure != null) {
                // Keep the part that was done.
                val at = lastProgress.percent()
                log("${target.label} copy of ${recording.audio.name} stopped at $at; saving the part that was done", readFailure)
                val saved = try {
                    // finish() flushes what the cleaner still holds before the output is
                    // committed.
                    c.finish()
                    out.commit(name)
                } catch (t: Throwable) {
                    log("Couldn’t save the part that was done", t)
                    false
                }
                if (!saved) throw readFailure
                // The output is now committed; clearing it keeps the finally block from discarding
                // it.
                encoder = null
                report(UiMessage(Res.string.partial_saved, at, readFailure.describe(), name))
                return@withContext null
            }
            c.finish()
            check(out.commit(name)) { "Can’t write $name" }
            encoder = null
            result = CopyResult(
                beforeMs = c.samplesIn * 1000L / rateIn,
                afterMs = c.samplesOut * 1000L / c.outputRate,
            )
        } finally {
            // An output that was not committed is discarded.
            runCatching { encoder?.discard() }
        }
        result
    }

    // ---- Diagnostics -----------------------------------------------------

    private fun Float.percent(): String = "${(this * 100).toInt()}%"

    /** The messages of a throwable and of up to two of its causes. */
    private fun Throwable.describe(): String =
        generateSequence(this) { it.cause }
            .take(3)
            .map { it.message?.takeIf(String::isNotBlank) ?: it::class.simpleName ?: "Unknown error" }
            .distinct()
            .joinToString(" – ")

    private fun log(what: String, error: Throwable) {
        println("IxleFen: $what\n${error.stackTraceToString()}")
    }

    private class Cancelled : Exception()
}
