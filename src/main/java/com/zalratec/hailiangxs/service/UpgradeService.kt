/*
 * Copies the file at the given URL into filesDir/upgrade.apk on the IntentService worker thread.
 * If the copy completes, it opens the package installer on that file through a FileProvider URI.
 */
package com.zalratec.hailiangxs.service

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.support.v4.content.FileProvider
import com.zalratec.hailiangxs.utils.Logger
import java.io.File
import java.net.URL

/** Downloads an .apk into the app's files and hands it to the installer. */
class UpgradeService : IntentService("UpgradeService") {

    companion object downloader {
        fun download(context: Context, url: String?) {
            if (url.isNullOrEmpty()) return
            context.startService(Intent(context, UpgradeService::class.java).putExtra("url", url))
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        // Each run overwrites upgrade.apk; a failed download is logged and the installer is not
        // opened.
        val url = intent?.getStringExtra("url") ?: return
        val apk = File(filesDir, "upgrade.apk")
        try {
            URL(url).openStream().use { input -> apk.outputStream().use { input.copyTo(it) } }
        } catch (e: Exception) {
            Logger.e("upgrade download failed: $e")
            return
        }
        // getUriForFile throws IllegalArgumentException unless a provider with this authority
        // covers filesDir.
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", apk)
        // NEW_TASK is needed to start an activity from a service, and the read grant lets the
        // installer open the content URI.
        startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }
}
