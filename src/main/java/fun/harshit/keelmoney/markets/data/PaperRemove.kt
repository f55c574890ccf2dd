package `fun`.harshit.keelmoney.markets.data

import sync.SyncException
import `fun`.harshit.keelmoney.markets.MarketsEnv
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

private suspend fun paperRemove(id: String) = withContext(Dispatchers.IO) {
    // Without a token it fails before any request, with code 0.
    val tok = MarketsEnv.token ?: throw SyncException("Add your tracker token in Settings.", 0)
    val req = Request.Builder()
        .url("https://api.example/actions/paper/strategies/${Paper.enc(id)}")
        .header("Authorization", "Bearer $tok").delete().build()
    // use closes the response; any non-2xx status throws with that code.
    Paper.http.newCall(req).execute().use { r ->
        if (!r.isSuccessful) throw SyncException("Server error ${r.code}", r.code)
    }
}
