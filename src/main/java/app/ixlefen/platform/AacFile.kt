package app.ixlefen.platform

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import app.ixlefen.core.AudioOutput
import java.io.File

/**
 * M4A writer that encodes mono AAC-LC with the platform's own MediaCodec and MediaMuxer.
 *
 * Samples are encoded into a temporary [file], which is handed to [save] on commit and deleted
 * afterwards. The muxer isn't started until the codec reports its output format, because the
 * track can only be added once that format is known.
 */
class AacFile(
    private val file: File,
    private val sampleRate: Int,
    private val save: (File, String) -> Boolean,
) : AudioOutput {
    private val muxer = MediaMuxer(file.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
    private val codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC)
    private val info = MediaCodec.BufferInfo()
    private var track = -1
    private var muxerStarted = false
    private var samplesQueued = 0L
    private var muxerStopped = false

    init {
        val format = MediaFormat.createAudioFormat(
            MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, 1,
        )
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
        // Mono speech at 16 kHz or more is encoded at 32 kbps, and lower rates at 16 kbps.
        format.setInteger(MediaFormat.KEY_BIT_RATE, if (sampleRate >= 16_000) 32_000 else 16_000)
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16 * 1024)
        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            codec.start()
        } catch (error: Exception) {
            // If configure or start fails, both native objects are released before rethrowing,
            // since no caller gets an instance it could close.
            codec.release()
            muxer.release()
            throw error
        }
    }

    override fun write(samples: ShortArray, count: Int) {
        var offset = 0
        var idleSpins = 0
        while (offset < count) {
            val input = codec.dequeueInputBuffer(TIMEOUT_US)
            if (input < 0) {
                // Every wait here has a ceiling, so a stalled encoder can never wedge the caller.
                check(++idleSpins <= MAX_WAITS) { "The AAC encoder stopped responding" }
                drain(endOfStream = false)
                continue
            }
            // The ceiling counts only consecutive empty waits, so each accepted buffer resets it.
            idleSpins = 0
            val buffer = checkNotNull(codec.getInputBuffer(input))
            buffer.clear()
            // Each sample takes two bytes, so a 16 KiB input buffer holds at most 8,192 samples.
            // Any rest goes into later buffers.
            val chunk = (count - offset).coerceAtMost(buffer.remaining() / 2)
            for (index in 0 until chunk) {
                val sample = samples[offset + index].toInt()
                // Samples are written low byte first, as 16-bit little-endian PCM.
                buffer.put(sample.toByte())
                buffer.put((sample shr 8).toByte())
            }
            // Taken before samplesQueued advances, so the timestamp belongs to this chunk's first
            // sample.
            val time = presentationTimeUs()
            codec.queueInputBuffer(input, 0, chunk * 2, time, 0)
            samplesQueued += chunk
            offset += chunk
            drain(endOfStream = false)
        }
    }

    override fun commit(name: String): Boolean {
        try {
            var idleSpins = 0
            while (true) {
                val input = codec.dequeueInputBuffer(TIMEOUT_US)
                if (input >= 0) {
                    // An empty buffer carrying the end-of-stream flag, stamped just past the last
                    // queued sample.
                    codec.queueInputBuffer(
                        input, 0, 0, presentationTimeUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM,
                    )
                    drain(endOfStream = true)
                    // The muxer only starts once the codec has reported its format. If it never
                    // started, no audio reached the file.
                    val finished = muxerStarted
                    // close() must run before the checks, because muxerStopped is only set inside
                    // it.
                    close()
                    check(finished) { "The AAC encoder produced no audio" }
                    check(muxerStopped) { "Couldn’t finish the M4A file" }
                    return save(file, name)
                }
                // Same ceiling as `write`, so a stuck encoder can never hang the caller.
                check(++idleSpins <= MAX_WAITS) { "The AAC encoder stopped responding" }
                drain(endOfStream = false)
            }
        } finally {
            // This runs after success too. close() returns at once on a second call, and the temp
            // file is deleted once save has copied it or failed.
            close()
            file.delete()
        }
    }

    override fun discard() {
        close()
        file.delete()
    }

    /**
     * Multiplied before dividing to keep precision. For example, 8,192 samples at 16,000 Hz give
     * 512,000 µs.
     */
    private fun presentationTimeUs(): Long = samplesQueued * 1_000_000L / sampleRate

    private fun drain(endOfStream: Boolean) {
        // Once end-of-stream is queued the codec may keep reporting INFO_TRY_AGAIN_LATER for a
        // while before it finishes, so those retries are capped rather than endless.
        var idleSpins = 0
        while (true) {
            val output = codec.dequeueOutputBuffer(info, TIMEOUT_US)
            when {
                output == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                    track = muxer.addTrack(codec.outputFormat)
                    muxer.start()
                    muxerStarted = true
                }

                output == MediaCodec.INFO_TRY_AGAIN_LATER -> {
                    // Before end-of-stream, one empty poll hands control back so write() can queue
                    // more input.
                    if (!endOfStream || ++idleSpins > MAX_WAITS) return
                }

                output >= 0 -> {
                    idleSpins = 0
                    val buffer = checkNotNull(codec.getOutputBuffer(output))
                    // Codec-config buffers are not written as samples, since the track format from
                    // addTrack already carries that data.
                    val config = info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0
                    // Output that arrives before the muxer has started is dropped.
                    if (!config && info.size > 0 && muxerStarted) {
                        buffer.position(info.offset)
                        buffer.limit(info.offset + info.size)
                        muxer.writeSampleData(track, buffer, info)
                    }
                    codec.releaseOutputBuffer(output, false)
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) return
                }
            }
        }
    }

    private var closed = false

    private fun close() {
        if (closed) {
            return
        }
        // The flag is set first, so repeated calls from commit's finally or from discard() do
        // nothing.
        closed = true
        // Every release below is guarded because each can fail on its own. An exception thrown
        // here would mask the real error, or leave the MediaCodec / muxer unreleased.
        runCatching { codec.stop() }
        runCatching { codec.release() }
        // Without a started muxer, muxerStopped stays false.
        if (muxerStarted) {
            // stop() throws if the container couldn't be finalized. Record the outcome so
            // commit() doesn't save a file that has no moov box.
            muxerStopped = runCatching { muxer.stop() }.isSuccess
        }
        runCatching { muxer.release() }
    }

    private companion object {
        /**
         * 10 ms per dequeue attempt. With MAX_WAITS that is about 1,000 × 10 ms ≈ 10 s.
         */
        private const val TIMEOUT_US = 10_000L

        // Roughly ten seconds of exhausted waiting is far beyond any legitimate slow start,
        // and far short of the thread hanging around forever.
        const val MAX_WAITS = 1_000
    }
}
