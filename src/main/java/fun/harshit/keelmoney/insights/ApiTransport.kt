/*
 * Implements the analyst transport by passing each GET and POST straight to the API client.
 */
package `fun`.harshit.keelmoney.insights

import kotlinx.serialization.json.JsonElement
import app.sync.ApiClient

/** Transport over the [ApiClient]. */
class ApiTransport(private val api: ApiClient) : AnalystTransport {
    override suspend fun get(path: String) = api.get(path)
    override suspend fun post(path: String, body: JsonElement) = api.post(path, body)
}
