package `fun`.harshit.keelmoney.markets.ui

import app.ui.*

/**
 * Without explicit values, p is empty and line is 0.
 */
class Operand(
    val kind: String,
    val name: String,
    val p: Map<String, String> = emptyMap(),
    val line: Int = 0,
)
