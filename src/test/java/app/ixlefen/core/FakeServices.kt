/*
 * Replaces every AppServices member with in-memory state so Processor can run without a device.
 * `files` is the folder, holding each name and its bytes, and `audio` holds the samples behind an
 * audio name; both `addAudio` and a committed output fill the two maps. The store lists, reads,
 * writes and deletes only through `files`. `readPcm` replays `audio` as 1600-sample little-endian
 * chunks. The public vars let a test steer each run: the rate, a read failure, a hook before each
 * chunk, writability and the transcription body. Accessing `models` or `recorder` throws.
 */
package app.ixlefen.core

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** In-memory AppServices for Processor tests: a folder of named files and audio as 16-bit samples. */
class FakeServices : AppServices {
    /**
     * Insertion-ordered, so list() returns entries in the order names were first added; keys are
     * bare names, matched against FolderEntry.name.
     */
    val files = linkedMapOf<String, ByteArray>()
    val audio = mutableMapOf<String, ShortArray>()
    /**
     * Rate given to onStart on every read, whatever file is read.
     */
    var audioRate = 16_000
    /** When set, reading audio throws after this many chunks. */
    var failAfterChunks: Int? = null
    /**
     * Called with the chunk index just before each chunk is sent; a test can block here to hold a
     * job mid-read.
     */
    var beforeChunk: (Int) -> Unit = {}
    /**
     * Answer of canWrite for every format.
     */
    var writable = true
    /**
     * Body of transcribe: it gets the caller's line list and cancel check, so a test can add
     * lines, throw, or do nothing (the default).
     */
    var transcribeWith: (MutableList<String>, () -> Boolean) -> Unit = { _, _ -> }

    /**
     * The file size mimics a 44-byte header plus 16-bit samples (tone(1.0), 16,000 samples, gives
     * 32,044 bytes); the bytes themselves are all zero.
     */
    fun addAudio(name: String, samples: ShortArray) {
        audio[name] = samples
        files[name] = ByteArray(44 + samples.size * 2)
    }

    /**
     * The location is "mem:" plus the name, and the modified time is always 0; getValue throws if
     * the name is not in files.
     */
    fun entry(name: String) = FolderEntry("mem:$name", name, files.getValue(name).size.toLong(), 0)

    override val store = object : RecordingStore {
        override suspend fun info(): FolderInfo = FolderInfo("mem")
        override suspend fun setFolder(location: String) {}
        override suspend fun list() = files.keys.map { entry(it) }
        // Null once the name is no longer in files.
        override suspend fun readText(entry: FolderEntry) = files[entry.name]?.decodeToString()
        override suspend fun writeText(name: String, text: String): Boolean {
            files[name] = text.encodeToByteArray(); return true
        }
        // Always reports failure; nothing is renamed.
        override suspend fun rename(entry: FolderEntry, newName: String) = false
        // True only if the name was present.
        override suspend fun delete(entry: FolderEntry) = files.remove(entry.name) != null
    }

    override val audioFiles = object : AudioFiles {
        override fun canWrite(format: OutputFormat) = writable
        // Each output buffers its own samples and touches the maps only on commit, so an output
        // that is discarded leaves no file.
        override fun createOutput(sampleRate: Int, format: OutputFormat) = object : AudioOutput {
            val samples = ArrayList<Short>()
            override fun write(samples: ShortArray, count: Int) { for (i in 0 until count) this.samples += samples[i] }
            override fun commit(name: String): Boolean {
                audio[name] = samples.toShortArray()
                files[name] = ByteArray(samples.size) // an encoded copy: one byte a sample
                return true
            }
            override fun discard() {}
        }
        override fun readPcm(
            audio: FolderEntry, onStart: (Int) -> Unit, onChunk: (ByteArray, Int) -> Unit,
            onProgress: (fraction: Float) -> Unit, isCancelled: () -> Boolean,
        ) {
            // Throws NoSuchElementException for a name without samples.
            val samples = this@FakeServices.audio.getValue(audio.name)
            onStart(audioRate)
            // 1600 samples is 0.1 s at 16 kHz; an empty recording gives no chunks, so only onStart
            // is called.
            val chunks = samples.toList().chunked(1600)
            chunks.forEachIndexed { i, chunk ->
                if (isCancelled()) return
                // With failAfterChunks = 5, chunks 0 to 4 are delivered and the throw comes before
                // beforeChunk(5).
                if (i == failAfterChunks) throw java.io.IOException("Read error")
                beforeChunk(i)
                val bytes = ByteArray(chunk.size * 2)
                chunk.forEachIndexed { j, s -> bytes[2 * j] = s.toByte(); bytes[2 * j + 1] = (s.toInt() shr 8).toByte() }
                onChunk(bytes, bytes.size)
                // Fraction after this chunk: of 10 chunks, chunk index 4 reports 0.5.
                onProgress((i + 1f) / chunks.size)
            }
        }
    }

    override val transcriber = object : Transcriber {
        override suspend fun transcribe(
            language: SpeechLanguage, audio: FolderEntry, into: MutableList<String>,
            onProgress: (Float) -> Unit, isCancelled: () -> Boolean,
        ) = transcribeWith(into, isCancelled)
    }

    override val settings = object : AppSettings {
        override var playbackSpeed = 1f
        override var customLanguages: List<SpeechLanguage>? = null
        override var cleanOptions = CleanOptions()
        override var speechLanguageId = SpeechLanguage.English.id
    }

    /**
     * error() throws IllegalStateException on any access.
     */
    override val models: SpeechModels get() = error("not used")
    override val recorder: Recorder get() = error("not used")
    override val player = object : AudioPlayer {
        override val state: StateFlow<PlayerState?> = MutableStateFlow(null)
        override fun positionMs() = 0L
        override fun seekTo(positionMs: Long) {}
        override suspend fun play(entry: FolderEntry, speed: Float) = false
        override fun pause() {}
        override fun resume() {}
        override fun setSpeed(speed: Float) {}
        override fun stop() {}
    }
}
