package `fun`.harshit.keelmoney.markets

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull

fun JsonObject.argS(k: String): String? =
    (this[k] as? JsonPrimitive)?.contentOrNull?.let { it.trim().toString().takeIf { it.isNotEmpty() } }
fun JsonObject.argN(k: String): Double? = (this[k] as? JsonPrimitive)?.doubleOrNull
fun JsonObject.argI(k: String): Int? = (this[k] as? JsonPrimitive)?.let {
    // String "5" parses directly. A number 5.7 fails toIntOrNull and truncates to 5.
    it.contentOrNull?.let { s -> s.toIntOrNull() } ?: it.doubleOrNull?.toInt()
}
fun JsonObject.argB(k: String): Boolean? = (this[k] as? JsonPrimitive)?.let {
    // Besides JSON booleans, yes/on/1 and no/off/0 are accepted in any case. Other text gives
    // null.
    it.booleanOrNull ?: it.contentOrNull?.lowercase()?.let { s ->
        when (s) { "yes", "on", "1" -> true; "no", "off", "0" -> false; else -> null }
    }
}

fun p(name: String, type: String, desc: String, required: Boolean = false): ToolParam =
    ToolParam(name, type, desc, required)

fun tool(name: String, desc: String, sens: String, vararg params: ToolParam, run: (JsonObject) -> String): SuiteTool =
    SuiteTool(name, desc, sens, params.toList(), run)
