package `fun`.harshit.keelmoney.insights

import app.sync.SwrState
import java.util.concurrent.ConcurrentHashMap

/** In-memory cache of insight states by key. */
object InsightsMemo {
    private val cache = ConcurrentHashMap<String, SwrState<*>>()

    /**
     * A null key gives null; the caller casts to its SwrState<T>, which is not verified at runtime.
     */
    operator fun get(key: String?): SwrState<*>? = key?.let { cache[it] }

    operator fun set(key: String, s: SwrState<*>) {
        cache[key] = s
    }

    fun clear() = cache.clear()
}
