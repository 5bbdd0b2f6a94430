/*
 * Keeps a growable float buffer addressed by absolute sample index: appends write at the tail,
 * growing the array by doubling, while discardBefore shifts the kept tail to index 0 and advances
 * start to match. resetStart is accepted only while the window is empty.
 */
package app.ixlefen.core

// Sliding window over the most recent mono float samples.
// `start` is the absolute index of data[0]; samples are discarded as the streaming DSP advances.
class SampleWindow(initial: Int = 1 shl 14) {
    var data = FloatArray(initial)
        private set
    var start = 0L
        private set
    var length = 0
        private set

    val end: Long get() = start + length

    fun append(buf: FloatArray, off: Int, len: Int) {
        ensure(len)
        buf.copyInto(data, length, off, off + len)
        length += len
    }

    fun appendZeros(count: Int) {
        ensure(count)
        data.fill(0f, length, length + count)
        length += count
    }

    operator fun get(abs: Long): Float {
        val i = abs - start
        // Positions outside [start, end) read as silence (0f).
        return if (i in 0 until length) data[i.toInt()] else 0f
    }

    /**
     * No bounds check: callers index data directly and must stay within range.
     */
    fun offset(abs: Long): Int = (abs - start).toInt()

    fun discardBefore(abs: Long) {
        // Clamped, so start 100, length 50, discardBefore(200) cuts 50 and leaves start at 150,
        // empty.
        val cut = (abs - start).coerceIn(0, length.toLong()).toInt()
        if (cut == 0) return
        data.copyInto(data, 0, cut, length)
        length -= cut
        start += cut
    }

    fun resetStart(abs: Long) {
        check(length == 0)
        start = abs
    }

    private fun ensure(extra: Int) {
        if (length + extra <= data.size) return
        var newSize = data.size
        while (newSize < length + extra) newSize *= 2
        data = data.copyOf(newSize)
    }
}
