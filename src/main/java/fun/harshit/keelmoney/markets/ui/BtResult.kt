package `fun`.harshit.keelmoney.markets.ui

import kotlinx.serialization.json.JsonObject
import app.ui.*

/** Result of a backtest: per-run data, names, metrics, reads, curves, comparison, glossary and trades. */
internal class BtResult(
    val runs: List<JsonObject>,
    val names: List<String>,
    val metrics: List<Map<String, Double>>,
    val read: List<JsonObject?>,
    val curves: List<List<Pair<Double, Double>>>,
    val bh: List<Pair<Double, Double>>,
    val comparison: JsonObject?,
    val glossary: JsonObject?,
    val trades: List<Triple<Double, Double, Double>>,
)
