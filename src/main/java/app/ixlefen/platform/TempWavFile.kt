package app.ixlefen.platform

import app.ixlefen.core.AudioOutput
import app.ixlefen.core.Wav
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.RandomAccessFile

// An AudioOutput that streams PCM to a temp file behind a placeholder WAV header. commit() rewrites the
// header with the final data size and hands the file to save(); the temp file is deleted afterwards,
// whether the commit succeeded or threw.
class TempWavFile(
    private val file: File,
    private val sampleRate: Int,
    private val save: (File, String) -> Boolean,
) : AudioOutput {
    private val out = BufferedOutputStream(FileOutputStream(file), 64 * 1024)
    private var dataBytes = 0L
    private var bytes = ByteArray(8 * 1024)    // reused output byte buffer (grows if needed)

    /**
     * Placeholder header with a data size of 0; commit() rewrites it.
     */
    init { out.write(Wav.header(0, sampleRate)) }

    override fun write(samples: ShortArray, count: Int) {
        // Convert short samples to little-endian bytes in a reusable, pre-sized buffer.
        val byteCount = count * 2
        if (bytes.size < byteCount) bytes = ByteArray(byteCount)
        for (i in 0 until count) {
            val s = samples[i].toInt()
            // Low byte first: -2 (0xFFFE) is written as FE FF.
            bytes[i * 2] = s.toByte()
            bytes[i * 2 + 1] = (s shr 8).toByte()
        }
        out.write(bytes, 0, byteCount)
        dataBytes += byteCount
    }

    override fun commit(name: String): Boolean = try {
        // Closing flushes the buffer, so all PCM is on disk before the header at offset 0 is
        // overwritten in place.
        out.close()
        RandomAccessFile(file, "rw").use { it.write(Wav.header(dataBytes, sampleRate)) }
        save(file, name)
    } finally {
        // The file is deleted even when save returns false or throws.
        file.delete()
    }

    override fun discard() {
        runCatching { out.close() }
        file.delete()
    }
}
