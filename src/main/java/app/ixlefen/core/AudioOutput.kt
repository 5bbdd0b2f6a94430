package app.ixlefen.core

import java.io.IOException

/** A sink the cleaned audio is written to. Call [commit] on success or [discard] to clean up. */
interface AudioOutput {
    /**
     * Only the first count samples are meant to be written; the array may be larger.
     */
    fun write(samples: ShortArray, count: Int)

    /** Finalize under [name]; returns whether a file was produced. */
    @Throws(IOException::class)
    fun commit(name: String): Boolean

    /** Cancel and remove any partial output. */
    fun discard()
}
