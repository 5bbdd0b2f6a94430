package app.ixlefen.core

import java.io.IOException

/** 44-byte RIFF header for 16-bit PCM. */
object Wav {
    const val HEADER_SIZE = 44

    fun header(dataLen: Long, sampleRate: Int, channels: Int = 1, bits: Int = 16): ByteArray {
        // Clamped so 36 + len still fits the 32-bit RIFF size field; negative input gives an empty
        // data chunk.
        val len = dataLen.coerceIn(0, 0xFFFFFFFFL - 36)
        // E.g. 16000 Hz mono 16-bit gives 16000 * 1 * 16 / 8 = 32000 bytes per second.
        val byteRate = sampleRate * channels * bits / 8
        val out = ByteArray(HEADER_SIZE)
        var p = 0
        fun s(v: String) { v.forEach { out[p++] = it.code.toByte() } }
        // Fields are little-endian, low byte first.
        fun i32(v: Long) { repeat(4) { out[p++] = (v shr (8 * it)).toByte() } }
        fun i16(v: Int) { repeat(2) { out[p++] = (v shr (8 * it)).toByte() } }

        // The RIFF size counts everything after its own 8 bytes: the 36 remaining header bytes
        // plus the data.
        s("RIFF"); i32(36 + len); s("WAVE")
        s("fmt "); i32(16); i16(1) // PCM
        i16(channels); i32(sampleRate.toLong()); i32(byteRate.toLong())
        i16(channels * bits / 8); i16(bits)
        s("data"); i32(len)
        return out
    }

    /** Parsed header of a foreign WAV: format and where PCM starts. */
    class PcmInfo(
        val sampleRate: Int,
        val channels: Int,
        /** data-chunk bytes; -1 = unknown. */
        val dataLength: Long,
        val dataOffset: Long = -1,
    )

    /** Abstraction over the input stream. */
    fun interface Source {
        @Throws(IOException::class)
        fun read(buf: ByteArray, off: Int, len: Int): Int // like InputStream.read
    }

    /**
     * Parsing of a foreign WAV header: it may have extra chunks (LIST/INFO/…) and arbitrary
     * fmt. Returns null if the format is not 16-bit PCM (fmt format 1).
     * fileSize <= 0 means the size is unknown (don't compare).
     */
    @Throws(IOException::class)
    fun readHeader(source: Source, fileSize: Long): PcmInfo? {
        val head = ByteArray(12)
        if (readFully(source, head) < 12) return null
        if (head.ascii(0) != "RIFF" || head.ascii(8) != "WAVE") return null
        var pos = 12L
        val chunk = ByteArray(8)
        var sampleRate = 0
        var channels = 0
        var bits = 0
        var formatCode = 0
        while (readFully(source, chunk) >= 8) {
            pos += 8
            val size = chunk.uint32(4)
            when (chunk.ascii(0)) {
                "fmt " -> {
                    // The upper bound caps the allocation for a corrupt size field.
                    if (size < 16 || size > 4096) return null
                    val fmt = ByteArray(size.toInt())
                    if (readFully(source, fmt) < fmt.size) return null
                    pos += size
                    val format = fmt.uint16(0)
                    channels = fmt.uint16(2)
                    sampleRate = fmt.uint32(4).toInt()
                    bits = fmt.uint16(14)
                    // For 0xFFFE (extensible format) the real format code is the first two bytes
                    // of the subformat at offset 24.
                    formatCode = if (format == 0xFFFE && size >= 26) fmt.uint16(24) else format
                    if (size % 2 == 1L) { // pad byte on odd sizes
                        skip(source, 1)
                        pos += 1
                    }
                }
                "data" -> {
                    // A data chunk seen before fmt leaves formatCode at 0 and is rejected.
                    if (formatCode != 1 || bits != 16 || channels < 1 || sampleRate <= 0) return null
                    // pos is now the offset of the first PCM byte.
                    val avail = (fileSize - pos).coerceAtLeast(0)
                    val dataLen = when {
                        size == 0L || size == 0xFFFF_FFFFL -> -1L // unknown size (non-seekable source)
                        fileSize > 0 && size > avail -> avail // truncated/malformed header
                        else -> size
                    }
                    return PcmInfo(sampleRate, channels, dataLen, pos)
                }
                else -> {
                    val skip = size + (size and 1) // pad byte on odd sizes
                    if (!skip(source, skip)) return null
                    pos += skip
                }
            }
        }
        // The stream ended without a data chunk.
        return null
    }

    /** Downmix interleaved Int16 multi-channel audio into mono; returns the number of output bytes. */
    fun downmixToMono(src: ByteArray, len: Int, channels: Int, dst: ByteArray): Int {
        // A trailing partial frame is ignored: len 10 with 2 channels gives 2 frames and 4 output
        // bytes. channels must be at least 1, and dst must hold 2 * frames bytes.
        val frames = len / (2 * channels)
        for (i in 0 until frames) {
            var sum = 0
            for (c in 0 until channels) sum += src.int16(2 * (i * channels + c))
            // Averaging keeps the result in Int16 range; the division truncates toward zero.
            val m = (sum / channels).toShort()
            dst[2 * i] = m.toByte()
            dst[2 * i + 1] = (m.toInt() shr 8).toByte()
        }
        return 2 * frames
    }

    @Throws(IOException::class)
    fun readFully(source: Source, buf: ByteArray, len: Int = buf.size): Int {
        var off = 0
        while (off < len) {
            val n = source.read(buf, off, len - off)
            // A count below len means the stream ended.
            if (n <= 0) break
            off += n
        }
        return off
    }

    /** Seek-free skip: read-based. False if the stream ran out. */
    @Throws(IOException::class)
    private fun skip(source: Source, count: Long): Boolean {
        val scratch = ByteArray(8192)
        var left = count
        while (left > 0) {
            val n = source.read(scratch, 0, minOf(left, scratch.size.toLong()).toInt())
            if (n <= 0) return false
            left -= n
        }
        return true
    }

    private fun ByteArray.ascii(at: Int): String = String(CharArray(4) { this[at + it].toInt().toChar() })
    private fun ByteArray.uint16(at: Int): Int = (this[at].toInt() and 0xFF) or ((this[at + 1].toInt() and 0xFF) shl 8)
    /**
     * Returned as Long so 0xFFFFFFFF stays positive.
     */
    private fun ByteArray.uint32(at: Int): Long = (0 until 4).sumOf { (this[at + it].toLong() and 0xFF) shl (8 * it) }
    /**
     * The high byte is left unmasked so the sample sign-extends.
     */
    private fun ByteArray.int16(at: Int): Int = ((this[at].toInt() and 0xFF) or (this[at + 1].toInt() shl 8)).toShort().toInt()
}
