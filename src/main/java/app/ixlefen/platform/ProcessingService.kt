/*
 * Runs a foreground service that tracks Processor's current job and keeps a wake lock while it is
 * running. start() launches the service with startForegroundService. onStartCommand then creates
 * the channel and promotes the service to the foreground; if that fails, it stops at once. On the
 * first start only, it acquires the wake lock and launches one collector on Processor.job. The
 * collector refreshes the progress notification and, once the job becomes null, posts the outcome
 * and stops the service. The scope and the wake lock are shared between onStartCommand, onTimeout
 * and onDestroy, and onDestroy tears both down.
 */
package app.ixlefen.platform

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import app.ixlefen.core.Processor
import app.ixlefen.core.resolve
import app.ixlefen.shared.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

// Foreground service that mirrors Processor's current job in an ongoing notification; when the job ends
// the outcome is posted as a separate notification and the service stops itself.
class ProcessingService : Service() {

    /**
     * Cancelling the scope ends the Processor.job collector. The release is wrapped so that a
     * failure there still lets super.onDestroy run.
     */
    override fun onDestroy() {
        scope.cancel()
        runCatching { wakeLock?.release() }
        super.onDestroy()
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Guards against repeat onStartCommand calls, one per start(), which would otherwise launch a
     * second collector and a second wake lock.
     */
    private var started = false
    private var wakeLock: PowerManager.WakeLock? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        nm.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, getString(R.string.notif_channel_proc), NotificationManager.IMPORTANCE_LOW)
        )
        // Below Q the type is 0, so the typed attempt is skipped and only the untyped call runs.
        val type = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM -> ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROCESSING
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            else -> 0
        }
        // This local shadows the field of the same name; the field is reached as this.started
        // further down.
        var started = type != 0 && runCatching {
            ServiceCompat.startForeground(this@ProcessingService, NOTIFICATION_ID, notification(null), type)
            true
        }.getOrDefault(false)
        // If the typed start is rejected (or no type applies), retry without a service type.
        if (!started) started = runCatching {
            ServiceCompat.startForeground(this@ProcessingService, NOTIFICATION_ID, notification(null), 0)
            true
        }.getOrDefault(false)
        // With no foreground promotion the service cannot run its work, so it ends immediately
        // without becoming sticky.
        if (!started) {
            stopSelf()
            return START_NOT_STICKY
        }

        if (!this.started) {
            this.started = true
            // Time-limited lock; released in onDestroy.
            val pm = getSystemService(POWER_SERVICE) as PowerManager
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "IxleFen:proc")
                .apply { setReferenceCounted(false); acquire(6 * 60 * 60 * 1000L) }

            scope.launch {
                // Posts only on whole-percent changes. For example, progress 0.423 and then 0.428
                // both give 42, so the second value triggers no notify.
                var lastPct = -1
                Processor.job.collectLatest { job ->
                    if (job != null) {
                        val pct = (job.progress * 100).toInt()
                        if (pct != lastPct) {
                            lastPct = pct
                            try {
                                nm.notify(NOTIFICATION_ID, notification(job))
                            } catch (e: Exception) {
                                println("IxleFen: progress notification failed\n" + e.stackTraceToString())
                            }
                        }
                    } else {
                        // A null job is taken as the end of processing: the result is posted under
                        // its own ID, and then the progress notification is removed.
                        showResult(nm)
                        runCatching { ServiceCompat.stopForeground(this@ProcessingService, ServiceCompat.STOP_FOREGROUND_REMOVE) }
                        stopSelf()
                    }
                }
            }
        }
        return START_NOT_STICKY
    }

    private suspend fun showResult(nm: NotificationManager) {
        // When no outcome was recorded, nothing is posted and the service still stops. The result
        // uses ID 3, so it survives removal of the ID 2 foreground notification.
        val outcome = Processor.lastOutcome ?: return
        try {
            val text = outcome.resolve()
            nm.notify(RESULT_NOTIFICATION_ID, NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_mic)
                .setContentTitle(getString(R.string.notif_channel_proc))
                .setContentText(text)
                .setStyle(NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .setContentIntent(RecordingService.openAppIntent(this))
                .build())
        } catch (e: Exception) {
            println("IxleFen: result notification failed\n" + e.stackTraceToString())
        }
    }

    /**
     * Called by the system when the foreground-service time limit for the granted type is reached.
     * The running job is cancelled and the service leaves the foreground before stopping.
     */
    override fun onTimeout(startId: Int, fgsType: Int) {
        Processor.cancel()
        runCatching { ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE) }
        stopSelf()
    }

    /**
     * With a null job the bar is indeterminate and the title is the channel name. Otherwise,
     * progress 0.5 shows as 50 of 100, and the title is chosen by job.task.
     */
    @Suppress("DEPRECATION")
    private fun notification(job: Processor.Job?): Notification = NotificationCompat.Builder(this, CHANNEL_ID)
        .setSmallIcon(R.drawable.ic_mic)
        .setContentTitle(
            if (job == null) getString(R.string.notif_channel_proc)
            else if (job.task == Processor.Task.Shorten) getString(R.string.notif_shortening, job.fileName)
            else if (job.task == Processor.Task.Compress) getString(R.string.notif_compressing, job.fileName)
            else getString(R.string.notif_transcribing, job.fileName))
        .setProgress(100, ((job?.progress ?: 0f) * 100).toInt(), job == null)
        .setOngoing(true).setOnlyAlertOnce(true)
        .setContentIntent(RecordingService.openAppIntent(this))
        .build()

    companion object {
        private const val CHANNEL_ID = "processing"
        private const val NOTIFICATION_ID = 2
        private const val RESULT_NOTIFICATION_ID = 3

        // startForegroundService obliges the service to call startForeground soon after starting,
        // which onStartCommand does before anything else.
        fun start(context: Context) {
            ContextCompat.startForegroundService(context, Intent(context, ProcessingService::class.java))
        }
    }
}
