/*
 * Persists the analyst queue and answer history as two JSON files in the directory given by the
 * supplier, which is called again on each access. Readers return an empty list when reading or
 * parsing fails or the content is not a JSON array. Writers create the directory first and swallow
 * any failure. Answers are stored as id, question, time, status and optional raw response, and
 * rebuilt through InsightsParse on load.
 */
package `fun`.harshit.keelmoney.insights

import java.io.File
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * File-backed persistence for the analyst queue and history.
 *
 *  - analyst_pending.json — question strings
 *  - analyst_answers.json — [{id,q,at,status,raw?}], one entry each
 */
class AnswerStore(private val dir: () -> File) {
    private fun file(n: String) = File(dir(), n)

    fun pending(): List<String> = runCatching {
        (InsightsParse.json(file("analyst_pending.json").takeIf { it.exists() }?.readText().orEmpty())
            as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.content } ?: emptyList()
    }.getOrDefault(emptyList())

    fun history(): List<Answer> = runCatching {
        (InsightsParse.json(file("analyst_answers.json").takeIf { it.exists() }?.readText().orEmpty())
            as? JsonArray)?.mapNotNull { e ->
                val o = e as? JsonObject ?: return@mapNotNull null
                // Entries missing a question or an id are dropped.
                val q = o.str("q") ?: return@mapNotNull null
                val id = o.str("id") ?: return@mapNotNull null
                // If the raw response is absent or yields null, a placeholder with no text is
                // used; a missing time becomes 0.
                val answer = InsightsParse.answer(o["raw"], q, id, o.num("at")?.toLong() ?: 0L)
                    ?: Answer(id, q, "queued", null, emptyList(), emptyList(), emptyList(), o.num("at")?.toLong() ?: 0L, null)
                // The stored id and status override the parsed ones, and a missing status reads as
                // done.
                answer.copy(id = id, status = o.str("status") ?: "done")
            }.orEmpty()
    }.getOrDefault(emptyList())

    fun savePending(list: List<String>) {
        runCatching {
            dir().mkdirs()
            file("analyst_pending.json").writeText(JsonArray(list.map { JsonPrimitive(it) }).toString())
        }
    }

    fun save(list: List<Answer>, raws: Map<String, JsonElement>) {
        runCatching {
            dir().mkdirs()
            // Only distinct ids, newest first, at most 20, are written.
            file("analyst_answers.json").writeText(JsonArray(AskQueue.trimHistory(list).map { a ->
                buildJsonObject {
                    put("id", a.id); put("q", a.question); put("at", a.askedAt); put("status", a.status)
                    // Answers with no entry in raws are saved without raw and load back as
                    // placeholders.
                    raws[a.id]?.let { put("raw", it) }
                }
            }).toString())
        }
    }
}
