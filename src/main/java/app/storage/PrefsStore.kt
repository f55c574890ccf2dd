package app.storage

import android.content.Context
import android.content.SharedPreferences

/** The saved theme's preferences ("json" holds the theme). */
class PrefsStore(context: Context) {
    @JvmField
    val prefs: SharedPreferences = context.getSharedPreferences("theme", Context.MODE_PRIVATE)
}
