package `fun`.harshit.keelmoney.markets.ui

import app.ui.*

/**
 * Input and output ports, parameter definitions and help text, grouped under cat.
 */
class NDef(
    val type: String, val title: String, val cat: String,
    val ins: List<Port>, val outs: List<Port>,
    val params: List<PDef>, val help: String,
)
