package core

import android.content.SharedPreferences

/** The main screen's record of the days it was used (read on resume, written on pause). */
class UsageTracker {
    var today: String = ""
    lateinit var prefs: SharedPreferences
    var savedTokens: MutableList<String> = ArrayList()
    val visitTimes: MutableList<Long> = ArrayList()
    var resumeTime: Long = 0L
}
