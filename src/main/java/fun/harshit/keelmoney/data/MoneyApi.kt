package `fun`.harshit.keelmoney.data

import `fun`.harshit.keelmoney.MoneyEnv
import app.sync.ApiException
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketException
import java.net.UnknownHostException

/** The ledger from the app's server, and the text the screen shows when loading it fails. */
object MoneyApi {
    /**
     * The transactions and the server's subscriptions; stale when the transactions came from the
     * client's saved copy. A failed subscriptions call gives none instead of failing the load:
     * they only overlay the plans detected from the transactions.
     */
    suspend fun ledger(): LedgerData {
        val api = MoneyEnv.api
        val txns = MoneyJson.transactions(api.get("/actions/money/transactions"))
        val stale = api.offline
        val subs = try {
            MoneyJson.subscriptions(api.get("/actions/money/subscriptions"))
        } catch (e: ApiException) {
            emptyList()
        } catch (e: IOException) {
            emptyList()
        }
        return LedgerData(txns, subs, stale)
    }

    /** Short text for the error card; [what] names what was being loaded. */
    fun friendly(t: Throwable, what: String): String = when {
        t is ApiException && (t.code == 401 || t.code == 403) ->
            "Token rejected (${t.code}). Add or check the tracker token in Settings."
        // Refused, unreachable, unknown host or timed out; other IOExceptions (a body that is not
        // JSON) fall through.
        t is SocketException || t is UnknownHostException || t is InterruptedIOException ->
            "No connection to the server. Check your network and try again."
        else -> "Could not load $what." + (t.message?.let { " $it" } ?: "")
    }
}
