/*
 * Holds the Application and the Markets part's API client, key/value store and token; init must
 * run before any of these is read, or app throws.
 */
package `fun`.harshit.keelmoney.markets

import android.app.Application

import app.sync.ApiClient
import sync.Identity
import sync.Store

import java.io.File
import java.net.URI

object MarketsEnv {
    lateinit var app: Application
        private set

    /**
     * Built by each init, so that a new Application gets its own. The token is read through the
     * lambda whenever ApiClient calls it.
     */
    lateinit var api: ApiClient
        private set

    /**
     * The key/value data, in the SharedPreferences file "markets" that MarketsBackup and the
     * takeover read directly.
     */
    lateinit var store: MarketsStore
        private set

    private lateinit var identity: Identity

    fun init(a: Application) {
        app = a
        identity = Identity(a)
        api = ApiClient({ token }, File(a.cacheDir, "markets"))
        store = MarketsStore(Store(a, "markets"))
    }

    /** The tracker token (the one the Money part uses), or null when there is none yet. */
    val token: String? get() = identity.token()

    /** Blocking; loads the token when none is held. True when a token is held. */
    fun resolveToken(): Boolean = identity.resolveToken()

    fun kvGet(k: String): String? = store.kvGet(k)

    fun kvPut(k: String, v: String) = store.kvPut(k, v)

    /**
     * [url] with its origin replaced by the server that the `keel.server` setting names, when it
     * is set: the hosts written in the code are defaults, as BuildConfig.BASE_URL is for
     * ApiClient. A ws or wss URL gets that origin with http turned into ws.
     */
    fun onServer(url: String): String {
        if (System.getProperty("keel.server") == null) return url
        val u = URI(url)
        val origin = ApiClient.origin().trimEnd('/')
        val rest = url.substringAfter(u.rawAuthority)
        return (if (u.scheme.startsWith("ws")) origin.replaceFirst("http", "ws") else origin) + rest
    }
}
