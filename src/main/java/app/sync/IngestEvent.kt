package app.sync

import kotlinx.serialization.json.JsonObject

/**
 * One event for ingestion, identified by [dedupeKey] (see [DedupeKeys]).
 *
 * @property ts Event time in epoch millis.
 * @property source Always "phone".
 * @property kind Event type within the app.
 * @property payload Arbitrary JSON data of the event.
 */
data class IngestEvent(
    val dedupeKey: String,
    val ts: Long,
    val source: String = "phone",
    val app: String,
    val kind: String,
    val payload: JsonObject,
) {
    companion object {
        @JvmField
        internal val payloadKeys: Set<String> = setOf("subject", "severity", "tags", "upsert")
    }
}
