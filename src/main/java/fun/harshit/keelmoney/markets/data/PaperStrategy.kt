package `fun`.harshit.keelmoney.markets.data

// Paper-trading strategy model.

data class PaperStrategy(
    val id: String,
    val name: String,
    val version: String,
    val mode: String,
    val exchange: String,
    val symbols: List<String>,
    val interval: String,
    val status: String,
    val startedAt: Long,
    val capital0: Double,         // starting capital
    val equity: Double,
    val pnl: Double,              // total P&L
    val pnlPct: Double,
    val realized: Double,
    val unrealized: Double,
    val maxDrawdownPct: Double?,
    val tradesCount: Int,
    val winRatePct: Double?,
    val exposurePct: Double?,
    val pnlToday: Double?,
    val positions: List<PaperPos>,
    val spark: List<Double>,      // miniature equity spark
    val metrics: Map<String, Double> = emptyMap(),
    val reads: Map<String, String> = emptyMap(),     // soft state key-values
    val equitySeries: PaperSeries? = null,
    val drawdownSeries: PaperSeries? = null,
    val trades: List<PaperTrade> = emptyList(),
    val plots: List<PaperPlot> = emptyList(),
    val logs: List<String> = emptyList(),
    val hasDetail: Boolean = false,
    val legs: List<PaperLeg> = emptyList(),
    val execution: String = "",
    val backtest: PaperBacktest? = null,
    val realizedCurve: PaperSeries? = null,          // realized leg of the P&L split
    val unrealizedCurve: PaperSeries? = null,        // unrealized leg of the P&L split
    val delta: Double? = null,
    val deltaPct: Double? = null,
    val gamma: Double? = null,
    val theta: Double? = null,
)
