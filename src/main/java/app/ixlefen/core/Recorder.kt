package app.ixlefen.core

/** Abstraction over the platform recording pipeline. */
interface Recorder {
    fun start()
    fun stop()
}
