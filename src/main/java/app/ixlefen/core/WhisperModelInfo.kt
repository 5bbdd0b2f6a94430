package app.ixlefen.core

/** An installed Whisper model: its [fileName], [size] and whether it is [englishOnly]. */
data class WhisperModelInfo(val fileName: String, val size: Long, val englishOnly: Boolean)
