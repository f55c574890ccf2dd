/*
 * Hands a raw server answer to Paper.parseList to get the strategy list.
 */
package `fun`.harshit.keelmoney.markets.data

import kotlinx.serialization.json.JsonElement

private suspend fun paperRefreshList(el: JsonElement) = Paper.parseList(el)
