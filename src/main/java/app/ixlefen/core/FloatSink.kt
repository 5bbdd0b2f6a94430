package app.ixlefen.core

/** Receives [len] mono float samples of [buf] from [off]; the array may be reused after the call. */
fun interface FloatSink {
    fun accept(buf: FloatArray, off: Int, len: Int)
}
