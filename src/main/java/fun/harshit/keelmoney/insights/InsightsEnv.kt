package `fun`.harshit.keelmoney.insights

import app.sync.CacheHandle
import app.sync.CacheStore
import app.sync.Fetcher
import app.sync.NetworkRemoteSource
import java.io.File
import java.time.Instant
import java.time.LocalDate

/** The client the analyst is sent through (see [ApiTransport]). */
typealias HttpTransport = app.sync.ApiClient

/** Process-wide bindings for the insights module: token/dir/transport/kv are installed at startup; overrides substitute the fetcher/store. */
object InsightsEnv {
    @Volatile var fetcherOverride: Fetcher? = null                     // when non-null it wins over the network default
    @Volatile var storeOverride: CacheHandle? = null                   // else a CacheStore under cacheDir
    @Volatile var token: () -> String? = { null }
    /**
     * If the temp-dir property is unset, the cache falls back to the working directory.
     */
    @Volatile var cacheDir: () -> File = { File(System.getProperty("java.io.tmpdir") ?: ".", "keel_insights_cache") }
    @Volatile var dataDir: () -> File = { File(System.getProperty("java.io.tmpdir") ?: ".", "keel_insights_data") }
    @Volatile var transport: () -> HttpTransport? = { null }
    @Volatile var kvGet: (String) -> String? = { null }
    @Volatile var kvPut: (String, String) -> Unit = { _, _ -> }
    /**
     * Overriding this clock also changes today() and the clock passed to repos.
     */
    @Volatile var now: () -> Long = { System.currentTimeMillis() }

    /**
     * Replaces only these six bindings; the overrides and the clock are left as they are.
     */
    fun install(
        token: () -> String?,
        cacheDir: () -> File,
        dataDir: () -> File,
        transport: () -> HttpTransport?,
        kvGet: (String) -> String?,
        kvPut: (String, String) -> Unit,
    ) {
        // Each binding is a function, so its value is read each time it is used, not captured when
        // installed.
        this.token = token; this.cacheDir = cacheDir; this.dataDir = dataDir; this.transport = transport
        this.kvGet = kvGet; this.kvPut = kvPut
    }

    // Built on every access so that current overrides and bindings are picked up.
    val repos: InsightsRepos
        get() = InsightsRepos(
            store = storeOverride ?: CacheStore(File(cacheDir(), "insights")),
            fetcher = fetcherOverride ?: NetworkRemoteSource { token() },
            now = now,
        )

    /**
     * The date is taken in the IST zone, not the device zone, and follows the injectable clock.
     */
    fun today(): LocalDate = Instant.ofEpochMilli(now()).atZone(IST).toLocalDate()
}
