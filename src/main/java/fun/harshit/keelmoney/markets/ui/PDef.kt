package `fun`.harshit.keelmoney.markets.ui

import app.ui.*

/**
 * The default is kept as text; choices is empty unless given.
 */
class PDef(
    val key: String, val label: String, val default: String,
    val choices: List<String> = emptyList(),
)
