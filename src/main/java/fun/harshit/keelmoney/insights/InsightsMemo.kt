package `fun`.harshit.keelmoney.insights

import app.sync.SwrState
import java.util.concurrent.ConcurrentHashMap

/** In-memory cache of insight states by key. */
object InsightsMemo {
    private val cache = ConcurrentHashMap<String, SwrState<*>>()

    /**
     * A null key gives null; only SwrState is checked, so T is not verified at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String?): SwrState<T>? = key?.let { cache[it] as? SwrState<T> }

    fun put(key: String, s: SwrState<*>) {
        cache[key] = s
    }

    fun clear() = cache.clear()
}
