package app.ixlefen.core

/** A stage that maps each sample on its own ([next]), passing the results on in blocks. */
abstract class PerSampleStage : Stage() {
    private val buffer = FloatArray(1024)

    protected abstract fun next(x: Float): Float

    override fun process(buf: FloatArray, off: Int, len: Int) {
        var done = 0
        while (done < len) {
            val n = minOf(buffer.size, len - done)
            for (i in 0 until n) buffer[i] = next(buf[off + done + i])
            out.accept(buffer, 0, n)
            done += n
        }
    }
}
