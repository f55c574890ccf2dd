package app.sync

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException

/** Asks the server for the body under [key] (a route path), sending the cached [etag] if any. */
fun interface Fetcher {
    suspend fun fetch(key: String, etag: String?): FetchResult
}

/** What a [Fetcher] answers: a body, "not modified" (the cached one still holds), or a failure. */
sealed interface FetchResult

data class FetchSuccess(val body: String, val etag: String?) : FetchResult

data object NotModified : FetchResult

/** [cause]'s message carries the HTTP status code when there was a response. */
data class FetchFailure(val cause: Throwable) : FetchResult

/**
 * [Fetcher] over HTTP: GETs the key's route from the server (see [ApiClient.origin]) with the
 * bearer token read from [token] on each call and If-None-Match; 304 gives [NotModified].
 */
class NetworkRemoteSource(private val token: () -> String?) : Fetcher {
    override suspend fun fetch(key: String, etag: String?): FetchResult =
        withContext(Dispatchers.IO) {
            val request = ApiClient.newRequest(key, token())
            etag?.let { request.header("If-None-Match", it) }
            try {
                ApiClient.http.newCall(request.build()).execute().use { r ->
                    when {
                        r.code == 304 -> NotModified
                        r.isSuccessful -> FetchSuccess(r.body?.string().orEmpty(), r.header("ETag"))
                        else -> FetchFailure(ApiException("Server error ${r.code}", r.code))
                    }
                }
            } catch (e: IOException) {
                FetchFailure(e)
            }
        }
}
