package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.MutableIntState
import `fun`.harshit.keelmoney.markets.MarketsEnv
import `fun`.harshit.keelmoney.markets.data.str
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

// Deletes the alert by id (empty when missing); the tick is bumped whether or
// not the request succeeded.
internal suspend fun delete(r: JsonElement, tick: MutableIntState) {
    // Request failures are swallowed, so a failed delete is not reported to the caller.
    runCatching {
        // A missing id is still sent, as an empty string.
        MarketsEnv.api.post("/actions/markets/alerts/delete", buildJsonObject { put("id", JsonPrimitive(r.str("id") ?: "")) })
    }
    // The tick is bumped after either outcome.
    tick.intValue += 1
}
