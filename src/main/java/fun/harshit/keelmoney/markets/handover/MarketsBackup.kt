/*
 * Turns the "markets" preferences and the .csv and .log files under filesDir/plot into a versioned
 * JSON export, and checks such exports before they are used. build reads both sources. payload
 * drops settings whose key names look credential-like and scrubs the remaining values. wrap adds
 * the format tag, version, counts and a SHA-256 of the payload's compact text. verify repeats
 * those checks on incoming text, and build also stores a short note that lastNote reads back.
 */
package `fun`.harshit.keelmoney.markets.handover

import android.content.Context
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TreeMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.put
import `fun`.harshit.keelmoney.markets.MarketsEnv

object MarketsBackup {
    const val FORMAT = "keelmarkets-backup"
    const val VERSION = 1

    class Result(val text: String, val checksum: String, val counts: Map<String, Int>, val redacted: Int)

    class Checked(val ok: Boolean, val reason: String, val payload: JsonObject?, val counts: Map<String, Int>)

    /**
     * Counts are derived from the payload itself, and verify recomputes them to compare with the
     * declared ones, so export and check must keep the same rules; for example mk_watch "A;B;;C"
     * gives 3 because blank pieces are skipped.
     */
    fun counts(p: JsonObject): Map<String, Int> {
        val kv = p["kv"] as? JsonObject
        return mapOf(
            "settings" to (kv?.size ?: 0),
            "watchlist" to countItems(countString(kv, "mk_watch"), ';'),
            "portfolio" to countItems(countString(kv, "mk_port"), ';'),
            "savedBacktests" to countArray(kv, "btg_saved"),
            "reminders" to countItems(countString(kv, "mk_remind"), '\n'),
            "plotFiles" to ((p["plotFiles"] as? JsonObject)?.size ?: 0)
        )
    }

    private fun countString(obj: JsonObject?, key: String): String =
        (obj?.get(key) as? JsonPrimitive)?.contentOrNull ?: ""

    private fun countItems(value: String, sep: Char): Int =
        value.split(sep).count { it.isNotBlank() }

    /**
     * btg_saved holds a JSON array as text; missing, unparseable or non-array text counts as 0.
     */
    private fun countArray(obj: JsonObject?, key: String): Int =
        try { (Json.parseToJsonElement(countString(obj, key)) as? JsonArray)?.size ?: 0 } catch (_: Throwable) { 0 }

    /**
     * keyRx drops a whole setting when any part of its key name matches, fieldRx blanks JSON
     * fields whose entire name matches, and urlRx redacts credential query parameters inside
     * strings.
     */
    private val keyRx = Regex("(?i)(token|secret|password|passwd|apikey|api_key|otp|cookie|authorization|bearer)")
    private val fieldRx = Regex("(?i)^(authorization|headers?|cookie|cookies|token|secret|password|passwd|api[_-]?key|apikey|otp|bearer|access[_-]?token)$")
    private val urlRx = Regex("([?&])(token|key|apikey|api_key|secret|auth|sig|signature|password|access_token)=[^&\"\\s]*")

    class Counter {
        var n: Int = 0
    }

    /**
     * Text that parses as JSON is scrubbed field by field; other text only has URL parameters
     * redacted, counted once per string rather than once per parameter.
     */
    private fun cleanValue(value: String, c: Counter): String {
        val t = value.trimStart()
        if (t.startsWith("{") || t.startsWith("[")) {
            val parsed = try { Json.parseToJsonElement(value) } catch (_: Throwable) { null }
            if (parsed != null) return scrub(parsed, c).toString()
        }
        var out = value
        if (urlRx.containsMatchIn(out)) { c.n++; out = redactUrl(out) }
        return out
    }

    private fun redactUrl(s: String): String =
        urlRx.replace(s) { m -> "${m.groupValues[1]}${m.groupValues[2]}=redacted" }

    // Blanks sensitive fields and redacts credential query parameters, counting each change in [c].
    private fun scrub(e: JsonElement, c: Counter): JsonElement = when (e) {
        is JsonObject -> JsonObject(e.mapValues { (k, v) ->
            if (fieldRx.matches(k)) {
                // Fields that are already empty pass through uncounted; any other value, including
                // a nested object or array, becomes an empty string and is counted.
                if (v is JsonPrimitive && v.contentOrNull.isNullOrEmpty()) scrub(v, c) else { c.n++; JsonPrimitive("") }
            } else scrub(v, c)
        })
        is JsonArray -> JsonArray(e.map { scrub(it, c) })
        is JsonPrimitive -> {
            // Only string primitives are checked, so numbers and booleans are never changed; for
            // example "x?token=abc&q=1" becomes "x?token=redacted&q=1".
            if (e.isString && urlRx.containsMatchIn(e.content)) {
                c.n++; JsonPrimitive(redactUrl(e.content))
            } else e
        }
    }

    /** Build an export from the current settings and plot files. */
    fun build(now: Long = System.currentTimeMillis()): Result {
        val app = MarketsEnv.app
        val settings = app.getSharedPreferences("markets", Context.MODE_PRIVATE).all
        // listFiles gives null when the directory is missing; that case and unreadable files both
        // yield no entries instead of an error.
        val plot = File(app.filesDir, "plot").listFiles()
            ?.filter { it.isFile && (it.name.endsWith(".csv") || it.name.endsWith(".log")) }
            ?.mapNotNull { f -> runCatching { f.name to f.readText() }.getOrNull() }
            ?.toMap()
            .orEmpty()
        val (payload, redacted) = payload(settings, plot)
        val counts = counts(payload)
        val root = wrap(payload, now, "0.4.0")
        val text = Json { prettyPrint = true }.encodeToString(JsonObject.serializer(), root)
        // The note is time|watchlist|portfolio|first 12 checksum characters, the layout lastNote
        // splits on '|'.
        app.getSharedPreferences("markets_handover", Context.MODE_PRIVATE).edit()
            .putString("last_backup", "$now|${counts["watchlist"]}|${counts["portfolio"]}|${sha256(payload.toString()).take(12)}")
            .apply()
        return Result(text, sha256(payload.toString()), counts, redacted)
    }

    /**
     * Hashes the kv text followed by the plotFiles text, treating an absent part as an empty
     * object; droppedKeys is not included.
     */
    fun dataDigest(p: JsonObject): String =
        sha256((p["kv"] ?: JsonObject(emptyMap())).toString() + (p["plotFiles"] ?: JsonObject(emptyMap())).toString())

    fun lastNote(): String? {
        val s = MarketsEnv.app.getSharedPreferences("markets_handover", Context.MODE_PRIVATE)
            .getString("last_backup", null) ?: return null
        val parts = s.split('|')
        // Notes with fewer than four pieces count as absent, and an unparseable time falls back to
        // 0.
        if (parts.size < 4) return null
        val ts = parts[0].toLongOrNull() ?: 0L
        val day = SimpleDateFormat("MMM d HH:mm", Locale.getDefault()).format(Date(ts))
        return "$day, ${parts[1]} watchlist items, ${parts[2]} holdings"
    }

    fun payload(settings: Map<String, Any?>, plotFiles: Map<String, String>): Pair<JsonObject, Int> {
        val c = Counter()
        var dropped = 0
        val kv = buildJsonObject {
            // TreeMap sorts the keys so the same settings always serialize, and therefore hash,
            // identically.
            for ((k, v) in TreeMap(settings)) {
                if (keyRx.containsMatchIn(k)) { dropped++; continue }
                when (v) {
                    // Null values are skipped without being counted; booleans and numbers stay
                    // JSON values; anything else, such as a string set, goes through toString and
                    // cleanValue.
                    null -> {}
                    is Boolean -> put(k, v)
                    is Number -> put(k, v)
                    else -> put(k, cleanValue(v.toString(), c))
                }
            }
        }
        val files = buildJsonObject {
            for ((name, content) in TreeMap(plotFiles)) put(name, content)
        }
        val root = buildJsonObject {
            put("kv", kv)
            put("plotFiles", files)
            put("droppedKeys", dropped)
        }
        // The returned total adds scrubbed values to dropped keys, while droppedKeys in the
        // payload holds only the dropped ones.
        return root to (c.n + dropped)
    }

    fun wrap(payload: JsonObject, now: Long, fromVersion: String): JsonObject = buildJsonObject {
        put("format", FORMAT)
        put("version", VERSION)
        put("exportedAt", now)
        put("fromVersion", fromVersion)
        put("counts", buildJsonObject { for ((k, v) in counts(payload)) put(k, v) })
        put("checksum", sha256(payload.toString()))
        put("payload", payload)
    }

    fun verify(text: String): Checked {
        // Checks run in order: valid JSON, format tag, version from 1 to VERSION, payload present,
        // checksum, then counts; the first failure returns with its reason.
        val root = try { Json.parseToJsonElement(text) as? JsonObject } catch (_: Throwable) { null }
            ?: return Checked(false, "Not valid JSON", null, emptyMap())
        if ((root["format"] as? JsonPrimitive)?.contentOrNull != FORMAT) {
            return Checked(false, "Not a Keel Markets backup", null, emptyMap())
        }
        // A missing or non-integer version reads as 0 and is rejected by the range check.
        val version = (root["version"] as? JsonPrimitive)?.intOrNull ?: 0
        if (version < 1 || version > VERSION) {
            return Checked(false, "Backup format v$version is not understood", null, emptyMap())
        }
        val payload = root["payload"] as? JsonObject
            ?: return Checked(false, "The backup has no data", null, emptyMap())
        val checksum = (root["checksum"] as? JsonPrimitive)?.contentOrNull
        // The payload is reparsed and serialized again, so the hash matches only when that compact
        // text comes out exactly as it was at export.
        if (checksum != sha256(payload.toString())) {
            return Checked(false, "The checksum does not match: the data was cut off or changed", null, emptyMap())
        }
        val actual = counts(payload)
        val declared = root["counts"] as? JsonObject
        // Every computed count must be declared with the same value; extra declared keys are
        // ignored, and on a mismatch the actual counts are still returned.
        for ((k, v) in actual) {
            val d = declared?.get(k) as? JsonPrimitive
            if (d?.intOrNull != v) {
                return Checked(false, "The counts do not match the data ($k)", null, actual)
            }
        }
        return Checked(true, "", payload, actual)
    }

    /**
     * Kotlin's toByteArray encodes as UTF-8, and the result is 64 lowercase hex characters.
     */
    fun sha256(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    @Throws(IOException::class)
    fun toCacheFile(ctx: Context): File {
        // Each call rebuilds the export and overwrites the same file; write failures surface as
        // IOException.
        val dir = File(ctx.cacheDir, "handoff").apply { mkdirs() }
        val file = File(dir, "markets-export.json")
        file.writeText(build().text, Charsets.UTF_8)
        return file
    }
}
