package `fun`.harshit.keelmoney.markets.ui

import app.ui.*

/**
 * A plain class, not a data class, so it has no value equality and no copy().
 */
class RuleSet(
    val entryAll: Boolean,
    val entry: List<Rule>,
    val exitAll: Boolean,
    val exit: List<Rule>,
    val side: String,
    val stop: String,
    val target: String,
)
