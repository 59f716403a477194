/*
 * Gives each secondary process of the app its own WebView data directory on Android 9 and later,
 * while the main process, named like the package, keeps the default directory.
 */
package com.braleria.dlcalculator

import android.annotation.SuppressLint
import android.app.Application
import android.os.Build
import android.webkit.WebView

@SuppressLint("NewApi")
class ApplicationDLC : Application() {

    override fun onCreate() {
        super.onCreate()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName: String = Application.getProcessName()
            if (packageName != processName) {
                WebView.setDataDirectorySuffix(processName)
            }
        }
    }
}
