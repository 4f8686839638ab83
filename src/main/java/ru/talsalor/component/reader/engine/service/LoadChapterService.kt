/*
 * Runs one job per start: it enters the foreground with a low-importance notification, then queues
 * the work on a single-thread executor. A chapter already found in the cache is not prepared
 * again, but the broadcast is still sent. If preparing returns null, no broadcast goes out. After
 * each job, stopSelfResult stops the service only when no newer start has come in, and only then
 * is the notification removed.
 */
package ru.talsalor.component.reader.engine.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import ru.talsalor.R
import ru.talsalor.component.reader.engine.other.EpubUtil
import ru.talsalor.component.reader.engine.other.TextDataCacheUtils

/**
 * Decrypts and prepares one chapter file per start (extras FILE_PATH, FILE_PASSWORD), puts the
 * html into TextDataCacheUtils under FILE_PATH and sends the local broadcast
 * ACTION_CHAPTER_LOADED with FILE_PATH. Starts are handled one after another.
 */
class LoadChapterService : Service() {

    /**
     * One thread, so loadChapter calls never overlap and the cache check and put do not race
     * within this service.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Started with startForegroundService, so it has to enter the foreground at once.
        startForeground(NOTIFICATION_ID, buildNotification())
        // The extras are read on the main thread. A start without FILE_PATH loads nothing but
        // still takes part in stopping.
        val filePath = intent?.getStringExtra("FILE_PATH")
        val password = intent?.getStringExtra("FILE_PASSWORD")
        executor.execute {
            if (filePath != null) loadChapter(filePath, password)
            // True only when startId is the newest start, so earlier jobs leave the service and
            // its notification up for the later ones.
            if (stopSelfResult(startId)) stopForeground(true)
        }
        // After the process is killed, the service is not restarted to redo lost loads.
        return START_NOT_STICKY
    }

    private fun loadChapter(filePath: String, password: String?) {
        val cache = TextDataCacheUtils.getInstance()
        if (cache.getChapterFromCache(filePath) == null) {
            // Layout depends on the tablet flag and the column gap. On a null result the job ends
            // without a broadcast, so listeners get no reply for that path.
            val html = EpubUtil.prepareHtmlFromFile(
                resources.getBoolean(R.bool.is_tablet),
                resources.getDimensionPixelSize(R.dimen.column_gap),
                filePath,
                password
            ) ?: return
            cache.putChapterToCache(filePath, html)
        }
        LocalBroadcastManager.getInstance(this)
            .sendBroadcast(Intent("ACTION_CHAPTER_LOADED").putExtra("FILE_PATH", filePath))
    }

    private fun buildNotification() = run {
        // Channels exist only from API 26, and creating the same channel again on each start is
        // allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(
                NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID, NotificationManager.IMPORTANCE_LOW)
            )
        }
        NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_talsalor_action_bar_source)
            .setContentTitle(getString(R.string.hybrid_reader_loading_chapter))
            .setShowWhen(false)
            .build()
    }

    /**
     * shutdown accepts no new jobs but lets queued ones finish.
     */
    override fun onDestroy() {
        executor.shutdown()
        super.onDestroy()
    }

    companion object {
        private const val NOTIFICATION_ID = 322
        private const val NOTIFICATION_CHANNEL_ID = "reader_chapters"
    }
}
