/*
 * Parses a JSON object into a detailed strategy through Paper.parseStrategy; any other element
 * gives null.
 */
package `fun`.harshit.keelmoney.markets.data

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

private suspend fun paperDetailS(el: JsonElement): PaperStrategy? =
    (el as? JsonObject)?.let { Paper.parseStrategy(it, true) }
