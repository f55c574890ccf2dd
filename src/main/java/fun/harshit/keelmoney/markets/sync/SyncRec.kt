package `fun`.harshit.keelmoney.markets.sync

/** One record of the sync queue: an ingest event of [kind] at [ts], as its JSON [body]. */
data class SyncRec(val key: String, val kind: String, val ts: Long, val body: String)
