package app.ixlefen.core

/** Thrown when no Whisper model is installed. */
class WhisperModelMissingException : Exception("Whisper model missing")
