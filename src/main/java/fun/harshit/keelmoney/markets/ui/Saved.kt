package `fun`.harshit.keelmoney.markets.ui

import kotlinx.serialization.json.JsonObject
import app.ui.*

// A saved strategy: its graph and spec, plus the rule set it was built from, if any.
internal class Saved(
    val name: String,
    val graph: List<GNode>,
    val spec: JsonObject,
    val rules: RuleSet? = null,
)
