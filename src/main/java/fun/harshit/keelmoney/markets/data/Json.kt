/*
 * Lookups on kotlinx JSON trees; all but at give null or empty on a missing key or wrong type.
 */
package `fun`.harshit.keelmoney.markets.data

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

fun JsonElement.obj(k: String): JsonObject? = (this as? JsonObject)?.get(k) as? JsonObject
fun JsonElement.arr(k: String): List<JsonElement> = ((this as? JsonObject)?.get(k)) as? JsonArray ?: emptyList()
fun JsonElement.at(i: Int): JsonElement = (this as JsonArray)[i]
/**
 * JSON null gives null; other primitives give their text, so dbl and int also accept quoted
 * numbers.
 */
fun JsonElement.str(k: String): String? = ((this as? JsonObject)?.get(k) as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content
fun JsonElement.dbl(k: String): Double? = str(k)?.toDoubleOrNull()
/**
 * Truncates toward zero, so "2.9" gives 2.
 */
fun JsonElement.int(k: String): Int? = str(k)?.toDoubleOrNull()?.toInt()
