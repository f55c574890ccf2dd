package `fun`.harshit.keelmoney.markets.ui

import kotlinx.serialization.json.JsonObject

/** Result of a backtest: per-run data, names, metrics, reads, curves, comparison, glossary and trades. */
internal class BtResult(
    val runs: List<JsonObject>,
    val names: List<String>,
    val metrics: List<Map<String, Double>>,
    val read: List<JsonObject>,
    val curves: List<List<J1.k_2>>,
    val bh: List<J1.k_2>,
    val comparison: JsonObject,
    val glossary: JsonObject,
    val trades: List<J1.s_2>,
)
