package app.ixlefen.core

import android.os.SystemClock
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

actual fun currentTimeMillis(): Long = System.currentTimeMillis()

/**
 * Monotonic since boot, including sleep; clock changes don't affect it.
 */
actual fun elapsedRealtimeMillis(): Long = SystemClock.elapsedRealtime()

/**
 * Fixed-width digits sort chronologically.
 */
actual fun formatTimestampForFileName(epochMillis: Long): String =
    SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(Date(epochMillis))

actual fun formatDateTime(epochMillis: Long): String =
    SimpleDateFormat("MMM d, yyyy, h:mm a", Locale.US).format(Date(epochMillis))
