/*
 * Builds WAV headers byte by byte and checks what Wav.readHeader accepts, where it puts the data
 * and how it treats data sizes it cannot rely on, then covers Wav.header and stereo downmixing.
 * Builder appends little-endian fields to a byte stream. parse hands those bytes to readHeader
 * through a read callback, with the file size defaulting to the number of bytes written.
 */
package app.ixlefen.core

import java.io.ByteArrayInputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class WavTest {
    private class Builder {
        val bytes = java.io.ByteArrayOutputStream()
        fun ascii(s: String) = apply { bytes.write(s.toByteArray(Charsets.US_ASCII)) }
        /**
         * Low byte first; ByteArrayOutputStream.write keeps only the low 8 bits of its argument.
         */
        fun u16(v: Int) = apply { repeat(2) { bytes.write(v shr (8 * it)) } }
        fun u32(v: Long) = apply { repeat(4) { bytes.write((v shr (8 * it)).toInt()) } }
        fun raw(n: Int) = apply { bytes.write(ByteArray(n)) }
        /**
         * A 16-byte fmt body plus any extension; byte rate and block align are derived, e.g.
         * stereo 16-bit at 44,100 Hz gives 176,400 and 4.
         */
        fun fmt(format: Int, channels: Int, rate: Int, bits: Int, extra: ByteArray = ByteArray(0)) = apply {
            ascii("fmt ").u32(16L + extra.size).u16(format).u16(channels).u32(rate.toLong())
                .u32(rate.toLong() * channels * bits / 8).u16(channels * bits / 8).u16(bits)
            bytes.write(extra)
        }
    }

    private fun parse(b: Builder, fileSize: Long = b.bytes.size().toLong()): Wav.PcmInfo? {
        val input = ByteArrayInputStream(b.bytes.toByteArray())
        return Wav.readHeader({ buf, off, len -> input.read(buf, off, len) }, fileSize)
    }

    /**
     * The RIFF size is left at 0; every test expecting a result parses with it.
     */
    private fun riff() = Builder().ascii("RIFF").u32(0).ascii("WAVE")

    @Test
    fun foreignHeadersWithExtraChunksAndExtensibleFormat() {
        // LIST chunk with an odd size (pad byte) before fmt, extensible fmt (subformat PCM) of 40 bytes
        val extensible = Builder().u16(22).u16(16).u32(4).raw(0).bytes.toByteArray() + byteArrayOf(1, 0) + ByteArray(14)
        // The LIST size of 3 is followed by 4 bytes: 3 of content and a pad byte that keeps the
        // next chunk on an even offset.
        val b = riff().ascii("LIST").u32(3).raw(4).fmt(0xFFFE, 2, 44_100, 16, extensible).ascii("data").u32(400).raw(400)
        val info = parse(b)!!
        assertEquals(44_100, info.sampleRate)
        assertEquals(2, info.channels)
        assertEquals(400L, info.dataLength)
        // 12 for RIFF/WAVE, 8 + 4 for the padded LIST, 8 + 40 for fmt and 8 for the data chunk
        // header make 80.
        assertEquals(12L + 8 + 4 + 8 + 40 + 8, info.dataOffset)
    }

    @Test
    fun dataSizesThatCannotBeTrusted() {
        // Larger than the file: what the file holds
        assertEquals(100L, parse(riff().fmt(1, 1, 16_000, 16).ascii("data").u32(1_000).raw(100))!!.dataLength)
        // 0 (a stream that was never finished): unknown
        assertEquals(-1L, parse(riff().fmt(1, 1, 16_000, 16).ascii("data").u32(0).raw(100))!!.dataLength)
    }

    @Test
    fun refusedHeaders() {
        assertNull(parse(riff().fmt(3, 1, 16_000, 32).ascii("data").u32(4).raw(4)))   // float
        assertNull(parse(riff().fmt(1, 1, 16_000, 8).ascii("data").u32(4).raw(4)))    // 8-bit
        assertNull(parse(riff().ascii("data").u32(4).raw(4)))                          // data before fmt
        assertNull(parse(riff().fmt(1, 1, 16_000, 16)))                                // no data chunk
        assertNull(parse(Builder().ascii("RIFX").u32(0).ascii("WAVE")))
    }

    @Test
    fun headerAndDownmix() {
        val h = Wav.header(32_000, 16_000)
        // A file size of 0 is passed, yet the data length is expected from the header.
        val info = Wav.readHeader(ByteArrayInputStream(h + ByteArray(32_000)).let { s -> Wav.Source { b, o, l -> s.read(b, o, l) } }, 0)!!
        assertEquals(32_000L, info.dataLength)
        assertEquals(44L, info.dataOffset)
        // Stereo frames (100, 300) and (-100, -301) average to 200 and -200; a partial frame is ignored
        val src = byteArrayOf(100, 0, 44, 1, -100, -1, -45, -2, 7, 7)
        val dst = ByteArray(4)
        // Returns bytes written: two mono samples from the two full frames, while the trailing 7,
        // 7 is half a frame.
        assertEquals(4, Wav.downmixToMono(src, src.size, 2, dst))
        // 200 is 0x00C8, stored as -56, 0; -100 and -301 sum to -401, and halving truncates toward
        // zero to -200, which is 0xFF38, stored as 56, -1.
        assertEquals(listOf<Byte>(-56, 0, 56, -1), dst.toList())
    }
}
