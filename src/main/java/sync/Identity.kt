// Stand-in token provider: the real one is the Keel tracker app, which is not here.
package sync

import android.app.Application

/** The bearer token for the app's server, kept in the store "identity" under "token". */
class Identity(app: Application) {
    private val store = Store(app, "identity")

    fun token(): String? = store.get("token")

    /**
     * Blocking; true when a token is held. Without a stored token it takes the `keel.token`
     * system property when set and keeps it.
     */
    fun resolveToken(): Boolean {
        if (token() != null) return true
        val t = System.getProperty("keel.token")?.takeIf { it.isNotBlank() } ?: return false
        store.put("token", t)
        return true
    }
}
