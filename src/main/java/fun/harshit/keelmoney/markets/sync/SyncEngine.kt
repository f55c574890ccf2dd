package `fun`.harshit.keelmoney.markets.sync

import `fun`.harshit.keelmoney.markets.MarketsEnv
import app.sync.IngestEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import java.io.File
import java.io.IOException

/**
 * The sync queue of the Markets part. Events are queued in memory, by their dedupe key; a pass
 * ([runOnce], run by SyncWorker) writes the queue to the outbox file `files/sync/outbox.json`,
 * where it outlives the process. Nothing in the app names a server route for the events (the
 * settings speak of a mailbox server, which is not here), so a pass ends at the outbox.
 */
object SyncEngine {
    /** Records the queue holds at most; later events are dropped, as no upload here empties it. */
    const val MAX = 1000

    private val queue = LinkedHashMap<String, SyncRec>()
    private var source: File? = null

    private fun outbox() = File(MarketsEnv.app.filesDir, "sync/outbox.json")

    /** Queues [e]; false when the queue is full. */
    fun put(e: IngestEvent): Boolean {
        val body = buildJsonObject {
            put("dedupeKey", e.dedupeKey); put("ts", e.ts); put("source", e.source)
            put("app", e.app); put("kind", e.kind); put("payload", e.payload)
        }
        return tryPut(MAX, SyncRec(e.dedupeKey, e.kind, e.ts, body.toString()))
    }

    /** Keeps [rec] unless the queue holds [max] records; a record with the same key replaces the older one. */
    @JvmStatic
    @Synchronized
    fun tryPut(max: Int, rec: SyncRec): Boolean {
        load()
        if (rec.key !in queue && queue.size >= max) return false
        queue[rec.key] = rec
        return true
    }

    @Synchronized
    fun pending(): List<SyncRec> {
        load()
        return queue.values.toList()
    }

    /** One pass: the queue into the outbox file. False (try again later) when it cannot be written. */
    suspend fun runOnce(): Boolean = withContext(Dispatchers.IO) {
        synchronized(this@SyncEngine) {
            load()
            try {
                val f = outbox()
                f.parentFile?.mkdirs()
                val tmp = File(f.path + ".tmp")
                tmp.writeText(JsonArray(queue.values.map { Json.parseToJsonElement(it.body) }).toString())
                tmp.renameTo(f)
            } catch (e: IOException) {
                false
            }
        }
    }

    /** The outbox of the current app, read once (again after an init with another app). */
    private fun load() {
        val f = outbox()
        if (f == source) return
        source = f
        queue.clear()
        runCatching {
            for (el in Json.parseToJsonElement(f.readText()).jsonArray) {
                val o = el.jsonObject
                val key = o.getValue("dedupeKey").jsonPrimitive.content
                queue[key] = SyncRec(key, o.getValue("kind").jsonPrimitive.content, o.getValue("ts").jsonPrimitive.long, o.toString())
            }
        }
    }
}
