package app.sync

import `fun`.harshit.keelmoney.BuildConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.File
import java.io.IOException

/**
 * JSON client of the app's server. Paths like "/actions/markets/macro" are resolved against
 * [origin]; the bearer token is read from [token] on every call.
 *
 * 401/403 and other failures throw [ApiException] with the status code. A GET's body is kept
 * under [cacheDir]; when the server later fails with 5xx, 408 or 429 the kept body is returned
 * instead and [offline] is set until a GET succeeds again.
 */
class ApiClient(private val token: () -> String?, cacheDir: File) {
    private val cache = CacheStore(cacheDir)

    /** True while the last GET was answered from the disk cache. */
    @Volatile var offline = false
        private set

    suspend fun get(path: String): JsonElement = call("GET", path, null)

    suspend fun getJson(path: String): JsonElement = get(path)

    suspend fun fetch(path: String): JsonElement = get(path)

    suspend fun post(path: String, body: JsonElement): JsonElement = call("POST", path, body)

    private suspend fun call(method: String, path: String, body: JsonElement?): JsonElement =
        withContext(Dispatchers.IO) {
            val request = newRequest(path, token())
                .method(method, body?.toString()?.toRequestBody(JSON))
                .build()
            // use closes the response on every path.
            http.newCall(request).execute().use { response -> read(method, path, response) }
        }

    /** The status checks, the cache fallback, the JSON parse. */
    private fun read(method: String, path: String, response: Response): JsonElement {
        val code = response.code
        val text = response.body?.string().orEmpty()
        val message = errorMessage(text)
        // 401 and 403 always throw, even when a cached copy exists.
        if (code == 401 || code == 403) {
            throw ApiException(message ?: "Token rejected ($code).", code)
        }
        if (!response.isSuccessful) {
            // Retryable failures of a GET fall back to the cached body.
            val retryable = code >= 500 || code == 408 || code == 429
            return (if (method == "GET" && retryable) readCache(path) else null)
                ?: throw ApiException("Server error $code" + (message?.let { ": $it" } ?: ""), code)
        }
        val json = if (text.isBlank()) JsonNull else try {
            // The parser reads a bare word as a literal; only true, false, null and numbers may be bare.
            Json.parseToJsonElement(text).also {
                require(it !is JsonPrimitive || it.isString || it is JsonNull ||
                    it.booleanOrNull != null || it.doubleOrNull != null)
            }
        } catch (e: Exception) {
            throw IOException("Unexpected response (not JSON)")
        }
        if (method == "GET") {
            // A failed cache write still returns the fresh JSON.
            runCatching { cache.put(path, CacheEntry(System.currentTimeMillis(), text, null)) }
            offline = false
        }
        return json
    }

    /** The body kept for [path], if it still parses; sets [offline]. */
    private fun readCache(path: String): JsonElement? = cache.get(path)
        ?.let { runCatching { Json.parseToJsonElement(it.body) }.getOrNull() }
        ?.also { offline = true }

    companion object {
        private val JSON = "application/json".toMediaType()
        internal val http = OkHttpClient()

        /** The server: the `keel.server` system property when set, else [BuildConfig.BASE_URL]. */
        internal fun origin(): String = System.getProperty("keel.server") ?: BuildConfig.BASE_URL

        /** A request for [path] on the server, with the bearer [token] when there is one. */
        internal fun newRequest(path: String, token: String?): Request.Builder = Request.Builder()
            .url(origin().trimEnd('/') + path)
            .apply { if (!token.isNullOrBlank()) header("Authorization", "Bearer $token") }

        /** GETs [path] through [api]. */
        suspend fun request(api: ApiClient, path: String): JsonElement = api.get(path)

        /** The server's text from an error body like {"error": "..."} or {"message": "..."}. */
        private fun errorMessage(body: String): String? = runCatching {
            val o = Json.parseToJsonElement(body).jsonObject
            (o["error"] ?: o["message"])?.jsonPrimitive?.contentOrNull
        }.getOrNull()
    }
}
