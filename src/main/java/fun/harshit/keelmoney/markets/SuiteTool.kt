/*
 * Holds a tool's name, description, sensitivity, parameters, and a function that maps JSON
 * arguments to text.
 */
package `fun`.harshit.keelmoney.markets

import kotlinx.serialization.json.JsonObject

class SuiteTool(
    val name: String, val desc: String, val sensitivity: String,
    val params: List<ToolParam>, val run: (JsonObject) -> String,
)
