package `fun`.harshit.keelmoney.markets.data

import kotlin.math.sin

/**
 * Sample strategies, shown when the server has no paper-trading routes (or when the person asks
 * for them). They live in memory: [control] and [remove] change them, and their prices, trades
 * and equity are worked out from a fixed wave, so each build gives the same numbers for the same
 * hour.
 */
object PaperMock {
    private const val HOUR = 3_600_000L

    private class Sample(
        val id: String, val name: String, val symbol: String, val base: Double,
        var capital: Double, var startedAt: Long, var status: String = "running",
    )

    private val samples = LinkedHashMap<String, Sample>()

    init {
        val now = System.currentTimeMillis() / HOUR * HOUR
        listOf(
            Sample("demo-trend", "Trend follower", "BTCUSDT", 64_000.0, 10_000.0, now - 240 * HOUR),
            Sample("demo-revert", "Mean reversion", "ETHUSDT", 3_200.0, 5_000.0, now - 120 * HOUR),
        ).forEach { samples[it.id] = it }
    }

    @Synchronized
    fun listBuilt(): List<PaperStrategy> = samples.values.map { build(it) }

    @Synchronized
    fun get(id: String): PaperStrategy? = samples[id]?.let { build(it) }

    /** stop, start, or reset (a fresh start now, with [capital] when given). */
    @Synchronized
    fun control(id: String, action: String, capital: Double?) {
        val s = samples[id] ?: return
        when (action) {
            "stop" -> s.status = "stopped"
            "start" -> s.status = "running"
            "reset" -> {
                s.capital = capital ?: s.capital
                s.startedAt = System.currentTimeMillis() / HOUR * HOUR
                s.status = "running"
            }
        }
    }

    @Synchronized
    fun remove(id: String) {
        samples.remove(id)
    }

    /** Hourly candles of the strategy's window on [symbol], with its trades there. */
    @Synchronized
    fun chart(id: String, symbol: String): PaperChart {
        val s = samples[id] ?: return PaperChart(emptyList(), emptyList(), "No such sample strategy")
        val from = s.startedAt - 60 * HOUR
        val candles = (from..now() step HOUR).map { t ->
            val o = price(s, t - HOUR)
            val c = price(s, t)
            Candle(t, o, maxOf(o, c) * 1.002, minOf(o, c) * 0.998, c, 100.0)
        }
        return PaperChart(candles, build(s).trades.filter { it.symbol == symbol }, "Sample data")
    }

    private fun now() = System.currentTimeMillis() / HOUR * HOUR

    private fun price(s: Sample, t: Long): Double =
        s.base * (1 + 0.03 * sin(t / (9.0 * HOUR)) + 0.015 * sin(t / (31.0 * HOUR)))

    /** A round trip every 24 hours from the start: in at the start of the day, out 12 hours on. */
    private fun build(s: Sample): PaperStrategy {
        val end = now()
        val trades = ArrayList<PaperTrade>()
        var t = s.startedAt
        while (t < end) {
            val side = if (trades.size % 2 == 0) "long" else "short"
            val entry = price(s, t)
            val qty = s.capital / 4 / entry
            val out = t + 12 * HOUR
            val closed = out <= end
            val exit = if (closed) price(s, out) else 0.0
            val pnl = if (closed) (exit - entry) * qty * (if (side == "long") 1 else -1) else 0.0
            trades += PaperTrade("${s.id}-${trades.size}", s.symbol, side, qty, t, entry,
                if (closed) out else 0L, exit, 0.0, pnl, pnl / (entry * qty) * 100, "sample")
            t += 24 * HOUR
        }
        val open = trades.lastOrNull()?.takeIf { it.open }
        val mark = price(s, end)
        val positions = listOfNotNull(open?.let {
            val sign = if (it.isLong) 1 else -1
            PaperPos(s.symbol, it.side, it.qty, it.entry, mark, (mark - it.entry) * it.qty * sign,
                (mark / it.entry - 1) * 100 * sign, it.tEntry)
        })
        val times = (s.startedAt..end step HOUR).toList()
        val equity = times.map { at -> s.capital + trades.filter { !it.open && it.tExit <= at }.sumOf { it.pnl } }
        val realized = trades.sumOf { it.pnl }
        val unrealized = positions.sumOf { it.uPnl }
        val currentEquity = s.capital + realized + unrealized
        val closed = trades.filter { !it.open }
        return PaperStrategy(
            id = s.id, name = s.name, version = "sample", mode = "paper", exchange = "Binance",
            symbols = listOf(s.symbol), interval = "1h", status = s.status, startedAt = s.startedAt,
            capital0 = s.capital, equity = currentEquity, pnl = currentEquity - s.capital, pnlPct = (currentEquity / s.capital - 1) * 100,
            realized = realized, unrealized = unrealized,
            maxDrawdownPct = Paper.maxDrawdown(equity), tradesCount = closed.size,
            winRatePct = if (closed.isEmpty()) null else closed.count { it.pnl > 0 } * 100.0 / closed.size,
            exposurePct = 50.0, pnlToday = null, positions = positions, spark = equity.takeLast(48),
            equitySeries = PaperSeries(times, equity), trades = trades, hasDetail = true,
        )
    }
}
