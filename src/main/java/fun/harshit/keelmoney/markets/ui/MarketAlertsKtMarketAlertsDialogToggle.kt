package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.MutableIntState
import `fun`.harshit.keelmoney.markets.MarketsEnv
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

// Sends the alert back with its "enabled" flag set to [on]; the tick is bumped
// whether or not the request succeeded.
internal suspend fun toggle(r: JsonElement, on: Boolean, tick: MutableIntState) {
    // Any failure, including r not being a JsonObject, is swallowed here.
    runCatching {
        // Adding the pair replaces any existing "enabled" value and sends the other fields
        // unchanged.
        MarketsEnv.api.post("/actions/markets/alerts", JsonObject((r as JsonObject) + ("enabled" to JsonPrimitive(on))))
    }
    tick.intValue += 1
}
