package app.ixlefen.core

// Collects stage output into fixed-size blocks and hands each full block to the sink;
// drain() passes on the partial rest.
class OutputBlock(size: Int, private val sink: () -> FloatSink) {
    private val buf = FloatArray(size)
    private var fill = 0

    /**
     * Callers must drain before more than size values pile up; drain happens automatically at
     * full.
     */
    fun add(v: Float) {
        buf[fill++] = v
        if (fill == buf.size) drain()
    }

    fun drain() {
        // The sink is fetched anew on every drain.
        if (fill > 0) sink().accept(buf, 0, fill)
        fill = 0
    }
}
