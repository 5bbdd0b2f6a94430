/*
 * Streams the audio behind a content URI to callbacks as 16-bit mono PCM. read first tries to
 * parse the stream as WAV through Wav.readHeader, and falls back to MediaExtractor plus MediaCodec
 * decoding when no header is recognised or the stream cannot be opened. Both paths call onStart
 * with the sample rate before any chunk, downmix multichannel frames through Wav.downmixToMono,
 * report progress clamped to 0..1 and poll isCancelled once per loop. Chunk arrays are reused
 * between calls, so onChunk must consume the bytes before returning.
 */
package app.ixlefen.platform

import android.content.Context
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import app.ixlefen.core.Naming
import app.ixlefen.core.Wav
import java.io.InputStream

/**
 * fileSize is resolved once at construction and feeds both the WAV header parser and the progress
 * estimate.
 */
class PcmReader(
    private val context: Context,
    private val uri: Uri,
    listedSize: Long,
) {
    // Prefer the size reported by the descriptor; fall back to the listed size when unknown or empty.
    private val fileSize = currentSize()?.takeIf { it > 0 } ?: listedSize

    /**
     * Yields null when the provider gives no descriptor, reports a negative (unknown) size, or
     * throws.
     */
    private fun currentSize(): Long? = try {
        context.contentResolver.openFileDescriptor(uri, "r")?.use { descriptor ->
            descriptor.statSize.takeIf { it >= 0 }
        }
    } catch (e: Exception) {
        null
    }

    fun read(
        onStart: (sampleRate: Int) -> Unit,
        onChunk: (ByteArray, length: Int) -> Unit,
        onProgress: (Float) -> Unit,
        isCancelled: () -> Boolean,
    ) {
        // A null stream and a false result from readWav both route to the codec path. An exception
        // thrown inside readWav propagates instead of falling back.
        val parsedWithoutCodec = context.contentResolver.openInputStream(uri)?.use { stream ->
            readWav(stream.buffered(64 * 1024), onStart, onChunk, onProgress, isCancelled)
        } ?: false

        if (!parsedWithoutCodec) {
            decodeWithMediaCodec(onStart, onChunk, onProgress, isCancelled)
        }
    }

    private fun readWav(
        input: InputStream,
        onStart: (Int) -> Unit,
        onChunk: (ByteArray, Int) -> Unit,
        onProgress: (Float) -> Unit,
        isCancelled: () -> Boolean,
    ): Boolean {
        // A null header means the data is not recognised as WAV, so false is returned. The partly
        // consumed stream is closed by the caller, and the codec path reopens the URI.
        val header = Wav.readHeader({ buf, offset, length -> input.read(buf, offset, length) }, fileSize)
            ?: return false
        onStart(header.sampleRate)
        // Two bytes per sample per channel, so a stereo frame is 4 bytes and readSize is 16384.
        val frameSize = header.channels * 2
        val readSize = CHUNK_FRAMES * frameSize
        val raw = ByteArray(readSize)
        // Holds one 16-bit sample per frame, which is the most a downmix of CHUNK_FRAMES frames
        // produces.
        val mono = ByteArray(CHUNK_FRAMES * 2)
        var decodedBytes = 0L
        // Without a declared data length, estimate it from the file size minus a standard 44-byte header.
        val knownDataBytes = when {
            header.dataLength > 0L -> header.dataLength
            fileSize > Wav.HEADER_SIZE -> fileSize - Wav.HEADER_SIZE
            else -> -1L
        }

        while (!isCancelled()) {
            // A non-negative dataLength stops reading at the end of the data chunk. A negative one
            // reads until the stream ends. A dataLength of 0 breaks at once.
            val remaining = if (header.dataLength >= 0L) {
                (header.dataLength - decodedBytes).takeIf { it > 0L } ?: break
            } else {
                readSize.toLong()
            }
            // The request is rounded down to whole frames. For example, stereo with 10002 bytes
            // left gives min(16384, 10002) = 10002, trimmed to 10000.
            val requested = minOf(readSize.toLong(), remaining).toInt().let { it - it % frameSize }
            if (requested <= 0) break

            val read = Wav.readFully({ b, offset, length -> input.read(b, offset, length) }, raw, requested)
            if (read <= 0) break
            val completeBytes = read - read % frameSize
            if (completeBytes > 0) {
                if (header.channels == 1) {
                    onChunk(raw, completeBytes)
                } else {
                    onChunk(mono, Wav.downmixToMono(raw, completeBytes, header.channels, mono))
                }
            }

            decodedBytes += read
            if (knownDataBytes > 0) {
                // Example: 8192 of 16384 known bytes gives 0.5. A non-finite ratio is reported as
                // 0.
                val fraction = (decodedBytes.toDouble() / knownDataBytes).toFloat()
                onProgress(if (fraction.isFinite()) fraction.coerceIn(0f, 1f) else 0f)
            }
        }
        // Returns true even after cancellation, so a cancelled WAV read never falls through to the
        // codec.
        return true
    }

    private fun decodeWithMediaCodec(
        onStart: (Int) -> Unit,
        onChunk: (ByteArray, Int) -> Unit,
        onProgress: (Float) -> Unit,
        isCancelled: () -> Boolean,
    ) {
        // The outer finally releases the extractor even if setDataSource, track lookup or codec
        // creation throws.
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(context, uri, null)
            // Picks the first track whose MIME type starts with "audio/". error() throws
            // IllegalStateException when no such track exists.
            val trackIndex = (0 until extractor.trackCount).firstOrNull { index ->
                extractor.getTrackFormat(index).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
            } ?: error("No audio track found")
            extractor.selectTrack(trackIndex)
            var format = extractor.getTrackFormat(trackIndex)
            val mime = format.getString(MediaFormat.KEY_MIME) ?: error("Unknown audio format")
            val durationUs = if (format.containsKey(MediaFormat.KEY_DURATION)) {
                format.getLong(MediaFormat.KEY_DURATION)
            } else {
                0L
            }
            val codec = MediaCodec.createDecoderByType(mime)

            val bufferInfo = MediaCodec.BufferInfo()
            // These container values only seed the decode. INFO_OUTPUT_FORMAT_CHANGED can replace
            // them with the decoder's real output format.
            var channels = if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
            } else {
                1
            }
            var sampleRate = if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
            } else {
                Naming.SAMPLE_RATE
            }
            var raw = ByteArray(0)
            var mono = ByteArray(0)
            var inputDone = false
            var started = false

            try {
                codec.configure(format, null, null, 0)
                codec.start()
                while (!isCancelled()) {
                    // Each pass feeds at most one input buffer and drains at most one output. The
                    // 10 ms timeouts keep the isCancelled check frequent.
                    if (!inputDone) {
                        val inputIndex = codec.dequeueInputBuffer(CODEC_TIMEOUT_US)
                        if (inputIndex >= 0) {
                            val inputBuffer = codec.getInputBuffer(inputIndex)!!
                            val sampleSize = extractor.readSampleData(inputBuffer, 0)
                            if (sampleSize >= 0) {
                                codec.queueInputBuffer(inputIndex, 0, sampleSize, extractor.sampleTime, 0)
                                extractor.advance()
                            } else {
                                // Once the extractor runs dry, an empty buffer flagged
                                // END_OF_STREAM is queued a single time. The decoder then
                                // eventually emits a flagged output that ends the loop.
                                codec.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                                inputDone = true
                            }
                        }
                    }

                    val outputIndex = codec.dequeueOutputBuffer(bufferInfo, CODEC_TIMEOUT_US)
                    when {
                        outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                            format = codec.outputFormat
                            if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                                channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                            }
                            if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                                sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                            }
                        }
                        outputIndex >= 0 -> {
                            // onStart is deferred to the first decoded buffer, so it reports the
                            // rate after any earlier format change.
                            if (!started) {
                                started = true
                                onStart(sampleRate)
                            }
                            val outputBuffer = codec.getOutputBuffer(outputIndex)!!
                            outputBuffer.position(bufferInfo.offset)
                            outputBuffer.limit(bufferInfo.offset + bufferInfo.size)
                            // raw only ever grows and is reused for every later output buffer.
                            if (raw.size < bufferInfo.size) raw = ByteArray(bufferInfo.size)
                            outputBuffer.get(raw, 0, bufferInfo.size)
                            // The output is treated as 16-bit interleaved samples, and trailing
                            // bytes of an incomplete frame are dropped.
                            val completeBytes = bufferInfo.size - bufferInfo.size % (channels * 2)
                            if (completeBytes > 0) {
                                if (channels == 1) {
                                    onChunk(raw, completeBytes)
                                } else {
                                    // Example: 4096 bytes of stereo yields 2048 mono bytes.
                                    val monoBytes = completeBytes / channels
                                    if (mono.size < monoBytes) mono = ByteArray(monoBytes)
                                    onChunk(mono, Wav.downmixToMono(raw, completeBytes, channels, mono))
                                }
                            }
                            // The buffer goes back to the codec only after its bytes are copied
                            // into raw.
                            codec.releaseOutputBuffer(outputIndex, false)
                            if (durationUs > 0L) {
                                // Progress is the buffer's presentation time over the track
                                // duration.
                                onProgress((bufferInfo.presentationTimeUs.toFloat() / durationUs).coerceIn(0f, 1f))
                            }
                            if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) break
                        }
                    }
                }
            } finally {
                // A failing stop is swallowed so that release still runs.
                runCatching { codec.stop() }
                codec.release()
            }
        } finally {
            extractor.release()
        }
    }

    private companion object {
        /**
         * Number of frames requested per WAV read.
         */
        const val CHUNK_FRAMES = 4096
        /**
         * Dequeue timeout, in microseconds.
         */
        const val CODEC_TIMEOUT_US = 10_000L
    }
}
