/*
 * Fetches 40 aggregate trades for a symbol through the relay, choosing spot or perp by market.
 * Each trade becomes a Trade of time, price, quantity and maker flag, returned in the reverse of
 * the relay's order.
 */
package `fun`.harshit.keelmoney.markets.data

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long

internal class MarketsTrades(private val market: String, private val symbol: String) {
    internal suspend operator fun invoke(): List<Trade> {
        val j = Json
        return j.parseToJsonElement(Markets.relayGet(Markets.isPerp(market), "aggTrades", mapOf("symbol" to symbol, "limit" to 40))).jsonArray.map {
            val e = it.jsonObject
            // A missing T, p or q makes !! throw and fails the whole list. A missing or
            // non-boolean m reads as false.
            Trade(
                e["T"]!!.jsonPrimitive.long,
                e["p"]!!.jsonPrimitive.double,
                e["q"]!!.jsonPrimitive.double,
                e["m"]?.jsonPrimitive?.booleanOrNull ?: false,
            )
        }.reversed()
    }
}
