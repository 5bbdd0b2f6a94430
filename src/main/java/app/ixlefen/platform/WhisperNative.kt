/*
 * Gives Kotlin access to the native Whisper library. The library is loaded once, under a lock, in
 * available. Calls on a model go through the Long handle returned by load: transcribe, abort and
 * isEnglishOnly use it, and free releases it. Failures come back as 0 or null, and lastError holds
 * the message.
 */
package app.ixlefen.platform

import android.content.Context
import kotlin.jvm.JvmStatic

/**
 * JNI bindings to the native Whisper engine. [available] loads the library once and remembers
 * whether that worked, before anything else is asked of it.
 */
object WhisperNative {
  /**
   * Progress from the native decoder: the percent (0..100) of the chunk handed to [transcribe]
   * that is decoded so far.
   */
  fun interface Progress {
    fun onProgress(percent: Int)
  }

  /**
   * Null until the first attempt, then that attempt's outcome.
   */
  private var loaded: Boolean? = null

  /** Loads the engine once and remembers the outcome. Never throws: a failure is printed and
   * reported as false. */
  @Synchronized
  fun available(context: Context): Boolean {
    // A failed load is cached too, so it is never retried in this process.
    loaded?.let { return it }
    val ok =
      try {
        System.loadLibrary("ixlefen_whisper")
        // init is given the app's native library directory once the library has loaded.
        init(context.applicationInfo.nativeLibraryDir)
        true
      } catch (t: Throwable) {
        println("IxleFen: Whisper is not available on this device\n" + t.stackTraceToString())
        false
      }
    loaded = ok
    return ok
  }

  /** Loads a model file and returns its handle, or 0 on failure (the message is in [lastError]). */
  @JvmStatic external fun load(path: String): Long

  /**
   * Decodes one 16 kHz mono float chunk. null means nothing was transcribed — either the engine
   * failed (see [lastError]) or [abort] cut the decode short.
   * [prompt] is built from the text recognized so far.
   */
  @JvmStatic
  external fun transcribe(
    handle: Long,
    samples: FloatArray,
    language: String,
    threads: Int,
    prompt: String,
    callback: Progress,
  ): Array<String>?

  /** Aborts a decode running on another thread. */
  @JvmStatic external fun abort(handle: Long)

  /**
   * True for an English-only model, for which callers force the language tag "en".
   */
  @JvmStatic external fun isEnglishOnly(handle: Long): Boolean

  /**
   * Releases the model behind the handle, and the handle must not be used afterwards.
   */
  @JvmStatic external fun free(handle: Long)

  @JvmStatic external fun lastError(): String

  /**
   * Private, and reached only through available.
   */
  @JvmStatic private external fun init(nativeLibDir: String)
}
