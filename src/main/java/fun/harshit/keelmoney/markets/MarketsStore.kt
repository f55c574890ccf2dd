package `fun`.harshit.keelmoney.markets

import sync.SyncStorage

/** Key/value access backed by the given storage. */
class MarketsStore(private val store: SyncStorage) {
    /**
     * Whatever the storage holds for k, or null when the key is missing; no default is applied
     * here.
     */
    fun kvGet(k: String): String? = store.get(k)
    fun kvPut(k: String, v: String) {
        store.put(k, v)
    }
}
