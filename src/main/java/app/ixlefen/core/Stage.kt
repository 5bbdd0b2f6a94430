package app.ixlefen.core

/**
 * One stage of the streaming pipeline: mono float frames flow through the chain in
 * buffers and are never all in memory at once, whatever the input length.
 * `process` consumes a frame buffer and pushes its output downstream via [out];
 * `flush` is called once at end of file and must drain every buffered sample.
 */
abstract class Stage {
    /**
     * Must be set before the first process or flush, or lateinit access throws.
     */
    lateinit var out: FloatSink

    abstract fun process(buf: FloatArray, off: Int, len: Int)
    open fun flush() {}

    /**
     * Lets this stage be set as the out of the stage before it.
     */
    fun asSink(): FloatSink = FloatSink { b, o, l -> process(b, o, l) }
}
