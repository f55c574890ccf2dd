package sync

import android.content.Context

/** A named key/value store: the SharedPreferences file [name]. */
class Store(app: Context, name: String) {
    private val prefs = app.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun get(key: String): String? = prefs.getString(key, null)

    /** Stores [value] under [key]; null removes the key. */
    fun put(key: String, value: String?) {
        prefs.edit().apply { if (value == null) remove(key) else putString(key, value) }.apply()
    }
}
