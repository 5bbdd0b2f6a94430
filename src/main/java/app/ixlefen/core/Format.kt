package app.ixlefen.core

import java.util.Locale

/** A length for messages and tags: "45 s", "3 min 05 s", "1 h 02 min". */
fun formatDuration(ms: Long): String {
    val seconds = ms.coerceAtLeast(0) / 1000
    return when {
        seconds < 60 -> "$seconds s"
        seconds < 3600 -> "%d min %02d s".format(Locale.ROOT, seconds / 60, seconds % 60)
        else -> "%d h %02d min".format(Locale.ROOT, seconds / 3600, seconds % 3600 / 60)
    }
}

/** A player position: "0:07", "12:34", "1:02:03". */
fun formatClock(ms: Long): String {
    val seconds = ms.coerceAtLeast(0) / 1000
    return if (seconds < 3600) "%d:%02d".format(Locale.ROOT, seconds / 60, seconds % 60)
    else "%d:%02d:%02d".format(Locale.ROOT, seconds / 3600, seconds % 3600 / 60, seconds % 60)
}

/** A file size in bytes, kB or MB (1000-based). */
fun formatFileSize(bytes: Long): String = when {
    bytes < 1000 -> "$bytes B"
    bytes < 1_000_000 -> "%.1f kB".format(Locale.ROOT, bytes / 1000.0)
    else -> "%.1f MB".format(Locale.ROOT, bytes / 1_000_000.0)
}

/** A speed factor: "1×", "1.25×", "0.75×". */
fun formatSpeed(speed: Float): String =
    "%.2f".format(Locale.ROOT, speed).trimEnd('0').trimEnd('.') + "×"
