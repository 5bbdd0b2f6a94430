/*
 * Android wrappers for wall-clock time, boot-relative elapsed time and fixed US-locale timestamp
 * text.
 */
package app.ixlefen.core

import android.os.SystemClock
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun currentTimeMillis(): Long = System.currentTimeMillis()

fun elapsedRealtimeMillis(): Long = SystemClock.elapsedRealtime()

/**
 * Digits only, most significant first, so names sort by time.
 */
fun formatTimestampForFileName(epochMillis: Long): String =
    SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(Date(epochMillis))

fun formatDateTime(epochMillis: Long): String =
    SimpleDateFormat("MMM d, yyyy, h:mm a", Locale.US).format(Date(epochMillis))
