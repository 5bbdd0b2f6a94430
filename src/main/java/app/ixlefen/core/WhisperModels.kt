/*
 * Suspending operations to query, import and remove the active Whisper model.
 */
package app.ixlefen.core

/** Managed Whisper model files. */
interface WhisperModels {
    suspend fun installed(): WhisperModelInfo?

    /** Imports a model from [source] as the active model. */
    suspend fun import(source: String)

    suspend fun remove()
}
