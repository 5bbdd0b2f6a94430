/*
 * STAND-IN for the Vosk library's Model (org.vosk): the Android Vosk library is not served and the
 * desktop jar has no Arm library and no model here. Only the members AndroidTranscriber calls.
 * It opens a model folder (one holding `am` and `conf`, as VoskModelFiles installs it); it loads no
 * acoustic model.
 */
package org.vosk

import java.io.File
import java.io.IOException

class Model(path: String) : AutoCloseable {
    init {
        val dir = File(path)
        if (!File(dir, "am").isDirectory || !File(dir, "conf").isDirectory) throw IOException("Failed to create a model")
    }

    override fun close() {}
}
