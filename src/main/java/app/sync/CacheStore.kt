package app.sync

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import java.io.File

/** A cached body with the time it was fetched (epoch millis) and the server's etag. */
data class CacheEntry(val fetchedAt: Long, val body: String, val etag: String?)

/** Where [CachedFetcher] keeps its bodies, by key. */
interface CacheHandle {
    fun get(key: String): CacheEntry?
    fun put(key: String, entry: CacheEntry)
}

/**
 * File-backed [CacheHandle]: one JSON file per key under [dir], named by the key's hash (keys are
 * route paths with queries). A missing or unreadable file reads as a miss.
 */
class CacheStore(private val dir: File) : CacheHandle {
    private fun file(key: String) = File(dir, DedupeKeys.sha256Hex(key).take(40) + ".json")

    override fun get(key: String): CacheEntry? = runCatching {
        val o = Json.parseToJsonElement(file(key).readText()).jsonObject
        CacheEntry(
            fetchedAt = o.getValue("fetchedAt").jsonPrimitive.long,
            body = o.getValue("body").jsonPrimitive.content,
            etag = o["etag"]?.jsonPrimitive?.contentOrNull,
        )
    }.getOrNull()

    override fun put(key: String, entry: CacheEntry) {
        dir.mkdirs()
        file(key).writeText(buildJsonObject {
            put("fetchedAt", entry.fetchedAt)
            put("body", entry.body)
            put("etag", entry.etag)
        }.toString())
    }
}
