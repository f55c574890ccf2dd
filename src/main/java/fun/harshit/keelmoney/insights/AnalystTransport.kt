package `fun`.harshit.keelmoney.insights

import kotlinx.serialization.json.JsonElement

/** The two wire calls the analyst needs. */
interface AnalystTransport {
    /**
     * Failures should throw; non-HttpError exceptions are treated as network failures and queued.
     */
    suspend fun post(path: String, body: JsonElement): JsonElement
    suspend fun get(path: String): JsonElement
}
