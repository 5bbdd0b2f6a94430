package app.ixlefen.core

/** The device cannot write the requested output format. */
class FormatUnavailableException : Exception("Output format unavailable")
