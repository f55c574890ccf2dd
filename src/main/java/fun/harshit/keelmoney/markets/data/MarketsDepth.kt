package `fun`.harshit.keelmoney.markets.data

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Order-book snapshot, decoded from the relay's depth endpoint. */
internal suspend fun depthBlock(market: String, symbol: String): Depth {
    val perp = Markets.isPerp(market)
    val body = Json.parseToJsonElement(
        Markets.relayGet(perp, "depth", mapOf("symbol" to symbol, "limit" to 20)),
    ).jsonObject
    return Depth(bids = side(body, "bids"), asks = side(body, "asks"))
}

/** A depth side `[[price, qty], ...]` into ordered `(price, size)` levels. */
private fun side(obj: JsonObject, key: String): List<Pair<Double, Double>> =
    obj[key]!!.jsonArray.map { lvl ->
        lvl.jsonArray[0].jsonPrimitive.double to lvl.jsonArray[1].jsonPrimitive.double
    }
