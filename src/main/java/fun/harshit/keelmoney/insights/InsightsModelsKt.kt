/*
 * Reads loosely shaped JSON objects with helpers that try several keys in order and keep the first
 * usable value. prim() treats JsonNull as absent, and numbers go through InsightsParse.number.
 * Blank strings also count as absent, so a later key can still supply the value. The array helpers
 * build on items(), which takes the first key that holds an array.
 */
@file:JvmName("InsightsModelsKt")

package `fun`.harshit.keelmoney.insights

import java.time.ZoneId
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull

val IST: ZoneId = ZoneId.of("Asia/Kolkata")

fun JsonObject.str(vararg keys: String): String? = keys.firstNotNullOfOrNull { k ->
    this[k]?.prim()?.contentOrNull?.takeUnless { it.isBlank() }
}

fun JsonObject.num(vararg keys: String): Double? = keys.firstNotNullOfOrNull { k ->
    this[k]?.prim()?.let { InsightsParse.number(it) }
}

/**
 * toInt truncates toward zero, so 2.9 gives 2.
 */
fun JsonObject.int(vararg keys: String): Int? = num(keys = keys)?.toInt()

/**
 * An element that is not a parseable number keeps a null slot, so positions are preserved; doubles
 * drops such elements instead.
 */
fun JsonObject.series(vararg keys: String): List<Double?> =
    items(keys = keys).map { it.prim()?.let { p -> InsightsParse.number(p) } }

fun JsonObject.doubles(vararg keys: String): List<Double> =
    items(keys = keys).mapNotNull { it.prim()?.let { p -> InsightsParse.number(p) } }

fun JsonObject.objs(vararg keys: String): List<JsonObject> =
    items(keys = keys).mapNotNull { it.asObj() }

/**
 * A single non-blank string becomes a one-element list. Array entries may be strings, or objects
 * whose text, title, label, name or description field supplies the string.
 */
fun JsonObject.strs(vararg keys: String): List<String> = keys.firstNotNullOfOrNull { k ->
    when (val el = this[k]) {
        is JsonArray -> el.mapNotNull { item ->
            item.prim()?.contentOrNull?.takeUnless { it.isBlank() }
                ?: item.asObj()?.str("text", "title", "label", "name", "description")
        }
        else -> el?.prim()?.contentOrNull?.takeUnless { it.isBlank() }?.let { listOf(it) }
    }
} ?: emptyList()

fun JsonObject.flag(vararg keys: String): Boolean? = keys.firstNotNullOfOrNull { k ->
    val p = this[k]?.prim() ?: return@firstNotNullOfOrNull null
    p.booleanOrNull?.let { return@firstNotNullOfOrNull it }
    // Words are matched ignoring case. Other text that parses as a number is true unless it is
    // zero, so "2" gives true and "0" gives false. Any other text yields null, and the next key is
    // tried.
    when (p.contentOrNull?.lowercase()) {
        "true", "yes", "on", "scheduled", "armed", "set", "sent" -> true
        "false", "no", "off", "none", "unset" -> false
        else -> p.doubleOrNull?.let { it != 0.0 }
    }
}

fun JsonElement?.asObj(): JsonObject? = this as? JsonObject

fun JsonElement?.asArr(): JsonArray? = this as? JsonArray

fun JsonElement?.prim(): JsonPrimitive? = (this as? JsonPrimitive)?.takeIf { it !is JsonNull }

/** First array found under any of these candidate keys; empty when absent. */
fun JsonObject.items(vararg keys: String): List<JsonElement> =
    keys.firstNotNullOfOrNull { this[it].asArr() } ?: emptyList()
