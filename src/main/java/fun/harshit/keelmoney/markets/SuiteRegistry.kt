package `fun`.harshit.keelmoney.markets

import java.util.concurrent.CancellationException
import java.util.regex.Pattern
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Helpers for a set of named, sensitivity-graded suite tools: describing, checking and
 * dispatching them.
 */
object SuiteRegistry {

    /** Sensitivities a tool may be graded at. */
    val SENS = setOf("read", "write", "sensitive")

    /** Default limit for [clip]. */
    const val MAX = 4000

    /** Cuts long text, at a line break where one is near the end, and says how many lines were dropped. */
    fun clip(s: String, max: Int = MAX): String {
        if (s.length <= max) return s
        // This keeps 24 characters for the "...and N more" suffix. For example, with max 4000 the
        // cut starts at 3976.
        var cut = max - 24
        val nl = s.lastIndexOf('\n', cut)
        // The cut moves back to a line break only in the second half of the limit, so an early
        // lone newline doesn't discard most of the text.
        if (nl >= max / 2) cut = nl
        // When the cut is at a newline, the tail starts with it and counts it. The minimum of 1
        // covers a cut inside the final line.
        val dropped = s.drop(cut).count { it == '\n' }
        return s.take(cut) + "\n...and ${dropped.coerceAtLeast(1)} more"
    }

    /** The tools as a compact JSON array with every field. */
    fun describe(t: List<SuiteTool>): String = buildJsonArray {
        for (tl in t) add(buildJsonObject {
            put("name", tl.name)
            put("description", tl.desc)
            put("params", buildJsonObject {
                for (p in tl.params) put(p.name, buildJsonObject {
                    put("type", p.type)
                    put("description", p.desc)
                    put("required", p.required)
                })
            })
            put("sensitivity", tl.sensitivity)
        })
    }.toString()

    /**
     * Dispatch a planned call. Unknown tools, bad args and missing required params come back
     * as a message string, never a throw. Thrown failures other than cancellation come back
     * as their clipped message.
     */
    fun dispatch(t: List<SuiteTool>, name: String, argsJson: String): String {
        val tool = t.firstOrNull { it.name == name }
            ?: return "Unknown tool $name. Available: ${names(t).joinToString(", ")}."
        val args = parseArgs(argsJson)
            ?: return "args must be a JSON object."
        for (p in tool.params) {
            // Only an absent key fails this check. An explicit JSON null is JsonNull, not Kotlin
            // null, so it passes.
            if (p.required && args[p.name] == null)
                return "Missing required argument ${p.name}: ${p.desc}"
        }
        return try {
            clip(tool.run(args))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            e.message?.take(300) ?: "The tool failed."
        }
    }

    /** The names of the given tools. */
    fun names(t: List<SuiteTool>): List<String> = t.map { it.name }

    /** Parse the args string; blank means no arguments. Null means invalid or not an object. */
    fun parseArgs(json: String?): JsonObject? =
        runCatching {
            // A blank string becomes {}, so calls without arguments are valid. Arrays and
            // primitives become null through the cast, and parse errors become null through
            // runCatching.
            Json.parseToJsonElement(if (json.isNullOrBlank()) "{}" else json) as? JsonObject
        }.getOrNull()

    /** Structural lint of a tool set (names, sensitivity, descriptions): empty is clean. */
    fun problems(t: List<SuiteTool>): List<String> {
        val out = mutableListOf<String>()
        if (t.map { it.name }.toSet().size != t.size) out += "duplicate names"
        for (tl in t) {
            if (tl.sensitivity !in SENS) out += "${tl.name}: bad sensitivity"
            if (tl.desc.isBlank()) out += "${tl.name}: no description"
            // matches() needs the whole name to fit: a lowercase letter first, then lowercase
            // letters, digits or underscores.
            if (!Pattern.compile("[a-z][a-z0-9_]*").matcher(tl.name)
                    .matches()
            ) out += "${tl.name}: bad name"
        }
        return out
    }
}

fun JsonObject.argS(k: String): String? =
    (this[k] as? JsonPrimitive)?.contentOrNull?.let { it.trim().takeIf { it.isNotEmpty() } }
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
