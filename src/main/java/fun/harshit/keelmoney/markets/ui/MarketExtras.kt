/*
 * Builds the market-tools panels of a Compose screen: an exchange-hours clock, a macro board of
 * index tiles, a position-size calculator, a live liquidation feed and a fear-and-greed bar. Each
 * live panel keeps its own remembered state and fills it from a polling loop or a stream started
 * through LaunchedWhileStarted, so recomposition redraws it whenever new data lands. The clock
 * gets its open or closed text from two pure functions, status for the listed exchanges and
 * cmeStatus for CME, both fed by a timestamp that is refreshed every 30 seconds. Fetch failures
 * inside the polling loops are swallowed by runCatching, so the last good values stay on screen.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.MutableState
import app.ui.AdaptiveGrid
import app.ui.AppTheme
import app.ui.AppTheme.ClickableCard as Panel
import app.ui.ComposeHelpers.AnimatedNumberText as AnimatedNumber
import app.ui.Dimens
import app.ui.HintLabel
import app.ui.RenderParams.primarySpec
import app.ui.SmallLabel
import app.ui.Spacing
import app.ui.SpacingScale
import app.ui.TextLabel
import app.ui.ThemeState
import app.ui.TypographyScale
import app.ui.labelText as StatusDot
import `fun`.harshit.keelmoney.markets.MarketsEnv
import `fun`.harshit.keelmoney.markets.data.Markets
import `fun`.harshit.keelmoney.markets.data.arr
import `fun`.harshit.keelmoney.markets.data.str
import kotlinx.coroutines.delay
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.time.DayOfWeek
import java.time.Duration
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import kotlin.jvm.internal.Ref
import kotlinx.serialization.json.JsonElement

// The theme and spacing names these panels read, on the kit's own model.
private val AppTheme.tokens: ThemeState get() = current()
/**
 * Rising values take the theme's positive color and falling ones its error color.
 */
private val ThemeState.up get() = positive
private val ThemeState.down get() = error
private val ThemeState.type get() = typography
private val TypographyScale.number get() = title
private val SpacingScale.rowGap get() = getSpacingE()
private val SpacingScale.itemGap get() = getSpacingC()
private val SpacingScale.sectionGap get() = getSpacingB()
private fun Modifier.sidePadding() = padding(horizontal = Spacing.extraSmall)

/**
 * Opening and closing hours are wall-clock times in each zone, and status converts the current
 * instant into that zone before comparing, so daylight-saving rules come from the zone database.
 */
private val EXCHANGES = listOf(
    Exchange("NSE / BSE India", "Asia/Kolkata", LocalTime.of(9, 15), LocalTime.of(15, 30)),
    Exchange("Tokyo", "Asia/Tokyo", LocalTime.of(9, 0), LocalTime.of(15, 0)),
    Exchange("Hong Kong", "Asia/Hong_Kong", LocalTime.of(9, 30), LocalTime.of(16, 0)),
    Exchange("Frankfurt", "Europe/Berlin", LocalTime.of(9, 0), LocalTime.of(17, 30)),
    Exchange("London", "Europe/London", LocalTime.of(8, 0), LocalTime.of(16, 30)),
    Exchange("NYSE / Nasdaq", "America/New_York", LocalTime.of(9, 30), LocalTime.of(16, 0)),
)

/**
 * The order of this list is the order of tiles on the macro board, because MacroStrip asks
 * AdaptiveGrid for MACROS.size cells and hands each index to MacroTile.
 */
internal val MACROS = listOf(
    Macro("Nifty 50", "NSE", "^NSEI", "India large caps"),
    Macro("Sensex", "NSE", "^BSESN", "BSE 30"),
    Macro("S&P 500", "US", "^GSPC", "US large caps"),
    Macro("Nasdaq", "US", "^IXIC", "US tech"),
    Macro("VIX", "US", "^VIX", "Fear gauge, high = nervous"),
    Macro("US 10Y yield", "US", "^TNX", "Rates"),
    Macro("Dollar index", "US", "DX-Y.NYB", "Dollar vs majors"),
    Macro("USD / INR", "US", "USDINR=X", "Rupee"),
    Macro("Gold", "CME", "GC=F", "Safe haven"),
    Macro("Crude oil", "CME", "CL=F", "Energy"),
    Macro("Silver", "CME", "SI=F", "Metal"),
    Macro("Natural gas", "CME", "NG=F", "Energy"),
)

/**
 * This is a getter rather than a stored value, so the color follows the current theme each time it
 * is read.
 */
internal val upC: Color get() = AppTheme.tokens.up

internal val downC: Color get() = AppTheme.tokens.down

/**
 * The duration is truncated to whole minutes and shown in its two largest units. For example, 1505
 * minutes is 1505/1440 = 1 day with 65 minutes left, and 65/60 = 1 hour, giving "1d 1h". Anything
 * under a minute shows as "0m".
 */
private fun fmtDur(d: Duration): String {
    val m = d.toMinutes()
    return when {
        m >= 1440 -> "${m / 1440}d ${(m % 1440) / 60}h"
        m >= 60 -> "${m / 60}h ${m % 60}m"
        else -> "${m}m"
    }
}

private fun status(e: Exchange, now: ZonedDateTime): Pair<Boolean, String> {
    val z = now.withZoneSameInstant(ZoneId.of(e.zone))
    val weekday = z.dayOfWeek != DayOfWeek.SATURDAY && z.dayOfWeek != DayOfWeek.SUNDAY
    val t = z.toLocalTime()
    // The session is a half-open interval: the opening minute counts as open and the closing
    // minute counts as closed.
    if (weekday && !t.isBefore(e.open) && t.isBefore(e.close)) {
        return true to "closes in ${fmtDur(Duration.between(t, e.close))}"
    }
    var d = z.toLocalDate()
    // On a weekend, or on a weekday at or after the open (which here means after the close), the
    // next opening is tomorrow at the earliest. Before the open on a weekday, it is today.
    if (!weekday || !t.isBefore(e.open)) d = d.plusDays(1)
    // Weekend days are skipped. For example, London at Friday 17:00 moves to Saturday, then to
    // Monday at 08:00.
    while (d.dayOfWeek == DayOfWeek.SATURDAY || d.dayOfWeek == DayOfWeek.SUNDAY) d = d.plusDays(1)
    val next = d.atTime(e.open).atZone(ZoneId.of(e.zone))
    // The difference is taken between zoned times, so it can span several days and any clock shift
    // in between.
    return false to "opens in ${fmtDur(Duration.between(z, next))}"
}

/** CME Globex: closed Friday 17:00 to Sunday 18:00 New York time, plus a daily 17:00-18:00 break Mon-Thu. */
private fun cmeStatus(now: ZonedDateTime): Pair<Boolean, String> {
    val ny = now.withZoneSameInstant(ZoneId.of("America/New_York"))
    val t = ny.toLocalTime()
    val friClosed = ny.dayOfWeek == DayOfWeek.FRIDAY && !t.isBefore(LocalTime.of(17, 0))
    val satClosed = ny.dayOfWeek == DayOfWeek.SATURDAY
    val sunClosed = ny.dayOfWeek == DayOfWeek.SUNDAY && t.isBefore(LocalTime.of(18, 0))
    if (friClosed || satClosed || sunClosed) return false to "reopens Sunday evening (New York)"
    // Day values 1..4 are Monday to Thursday. Friday from 17:00 has already returned above, and
    // Sunday reopens at 18:00 through sunClosed.
    val daily = ny.dayOfWeek.value in 1..4 && !t.isBefore(LocalTime.of(17, 0)) && t.isBefore(LocalTime.of(18, 0))
    if (daily) return false to "daily break, back at 18:00 New York"
    return true to "open"
}

@Composable
fun MarketClockCard() {
    // The loop below replaces this value every 30 seconds, so a countdown can be up to half a
    // minute stale.
    var now by remember { mutableStateOf(ZonedDateTime.now()) }
    LaunchedWhileStarted(Unit) {
        while (true) {
            now = ZonedDateTime.now()
            delay(30_000)
        }
    }
    Panel {
        SmallLabel("Market hours")
        TextLabel(
            "Which exchanges are open right now. Local holidays are not included.",
            Modifier.padding(bottom = SpacingScale.rowGap),
        )
        // Crypto is always shown as open, with no time check.
        val rows = EXCHANGES.map { it.name to status(it, now) } +
            ("CME futures" to cmeStatus(now)) +
            ("Crypto" to (true to "24 / 7"))
        rows.forEach { (name, s) ->
            Row(
                Modifier.fillMaxWidth().heightIn(min = Dimens.rowMinHeight),
                horizontalArrangement = Arrangement.spacedBy(SpacingScale.sectionGap),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The dot and the status text share one rule: the positive color when open, the
                // muted color when closed.
                StatusDot(badgeColor = if (s.first) upC else AppTheme.tokens.muted)
                Text(name, Modifier.weight(1f), style = AppTheme.tokens.type.body)
                Text(
                    (if (s.first) "Open · " else "Closed · ") + s.second,
                    Modifier.weight(1f),
                    color = if (s.first) upC else AppTheme.tokens.muted,
                    textAlign = TextAlign.End,
                    style = AppTheme.tokens.type.caption,
                )
            }
        }
    }
}

@Composable
fun MacroStrip(onOpen: (String, String) -> Unit) {
    // This state starts empty and holds the raw elements of the response's "tiles" array; the same
    // holder is passed to every MacroTile.
    val tiles = remember { mutableStateOf<List<JsonElement>>(emptyList()) }
    LaunchedWhileStarted(Unit) {
        while (true) {
            // A failed request or a missing array leaves the previous tiles in place.
            runCatching {
                tiles.value = MarketsEnv.api.get("/actions/markets/macro").arr("tiles")
            }
            // The wait is one minute multiplied by Power.mult().
            delay(Power.mult() * 60_000L)
        }
    }
    Panel {
        SmallLabel("Macro board")
        TextLabel(
            "The numbers that move everything: indices, rates, dollar, oil, gold. Tap one for its chart.",
            Modifier.padding(bottom = SpacingScale.itemGap),
        )
        // The grid has one cell per MACROS entry, and cell index i is passed through unchanged.
        AdaptiveGrid(MACROS.size, null, 104, 4, SpacingScale.itemGap) { i ->
            MacroTile(i, onOpen, tiles)
        }
    }
}

@Composable
fun MarketToolsPanel(onOpen: (String, String) -> Unit) {
    // The clock, the macro board and the calculator are stacked in this order with itemGap between
    // them.
    Column(verticalArrangement = Arrangement.spacedBy(SpacingScale.itemGap)) {
        MarketClockCard()
        MacroStrip(onOpen)
        TradeCalcCard()
    }
}

@Composable
fun TradeCalcCard() {
    // The inputs stay raw strings so that partly typed numbers survive recomposition. Capital
    // starts at 100000, risk at 1, and the three prices start blank.
    val capital = remember { mutableStateOf("100000") }
    val riskPct = remember { mutableStateOf("1") }
    val entry = remember { mutableStateOf("") }
    val stop = remember { mutableStateOf("") }
    val target = remember { mutableStateOf("") }
    // Unparseable capital or risk becomes 0, and a capital of 0 shows the prompt. Unparseable
    // prices are null and hide the result entirely.
    val capitalValue = capital.value.toDoubleOrNull() ?: 0.0
    val riskValue = riskPct.value.toDoubleOrNull() ?: 0.0
    val entryPrice = entry.value.toDoubleOrNull()
    val stopPrice = stop.value.toDoubleOrNull()
    val targetPrice = target.value.toDoubleOrNull()
    Panel {
        // Both the parsed numbers and the raw state holders are passed to the content.
        TradeCalcCardContent(entryPrice, stopPrice, capitalValue, riskValue, capital, riskPct, entry, stop, target, targetPrice)
    }
}

@Composable
fun LiquidationsFeed() {
    // This list is empty until the collector publishes its first rows, which drives the waiting
    // message below.
    val rows: MutableState<List<Markets.Liq>> = remember { mutableStateOf(emptyList()) }
    LaunchedWhileStarted(Unit) {
        // The collector parses each frame and publishes the newest rows.
        Markets.streamForever("Binance Perp", listOf("!forceOrder@arr")).collect(LiquidationsFeedCollector(ArrayList(), Ref.LongRef(), rows))
    }
    Column(Modifier.padding(top = SpacingScale.sectionGap)) {
        HintLabel("Live liquidations")
        TextLabel("Positions Binance closed by force. SELL means a long was wiped out, BUY means a short was.")
        if (rows.value.isEmpty()) TextLabel("Waiting for the next one…", Modifier.padding(top = SpacingScale.rowGap))
        // The pattern uses the device's default locale, and Date(l.t) reads l.t as milliseconds
        // since the epoch.
        val fmt: DateFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        rows.value.forEach { l ->
            Row(
                Modifier.fillMaxWidth().padding(top = SpacingScale.rowGap),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    fmt.format(Date(l.t)),
                    Modifier.weight(1.2f),
                    color = AppTheme.tokens.muted,
                    style = AppTheme.tokens.type.caption.merge(Kit.tabular),
                )
                // The USDT suffix is dropped, so BTCUSDT shows as BTC.
                Text(l.symbol.removeSuffix("USDT"), Modifier.weight(1.5f), maxLines = 2, style = AppTheme.tokens.type.label)
                // SELL takes the down color; any other side takes the up color.
                Text(
                    l.side,
                    Modifier.weight(0.8f),
                    color = if (l.side == "SELL") downC else upC,
                    style = AppTheme.tokens.type.caption,
                )
                // For example, 2,345,678 becomes $2.35M, 15,400 becomes $15.4K and 950 stays $950.
                // The thresholds are checked from largest to smallest, and format uses the default
                // locale.
                val usd = "$" + when {
                    l.usd >= 1e6 -> "%.2fM".format(l.usd / 1e6)
                    l.usd >= 1000 -> "%.1fK".format(l.usd / 1e3)
                    else -> "%.0f".format(l.usd)
                }
                // Liquidations of 100,000 USD or more are drawn in the accent color.
                Text(
                    usd,
                    color = if (l.usd >= 100_000) AppTheme.tokens.accent else AppTheme.tokens.text,
                    style = AppTheme.tokens.type.label.merge(Kit.tabular),
                )
            }
        }
    }
}

@Composable
fun FearGreedBar() {
    // This holds the score and its label, and stays null until the first successful fetch.
    var now by remember { mutableStateOf<Pair<Int, String>?>(null) }
    var prev by remember { mutableStateOf<Int?>(null) }
    LaunchedWhileStarted(Unit) {
        while (true) {
            runCatching {
                val f = MarketsEnv.api.get("/actions/markets/feargreed")
                // A missing or non-numeric value becomes 0 and a missing label becomes empty. A
                // fractional value such as "72.6" truncates to 72.
                now = (f.str("value")?.toDoubleOrNull()?.toInt() ?: 0) to (f.str("label") ?: "")
                // A missing yesterday value leaves prev null, which hides the "(yesterday …)"
                // suffix.
                prev = f.str("yesterday")?.toDoubleOrNull()?.toInt()
            }
            // The index is refreshed every 30 minutes.
            delay(1_800_000)
        }
    }
    // Until the first fetch succeeds, this composable returns early and draws nothing.
    val (value, label) = now ?: return
    // Clamping keeps the marker fraction within 0..1; for example, 72 gives 0.72 and 130 gives
    // 1.0.
    val score = value.coerceIn(0, 100).toFloat()
    // The marker animates from its previous fraction to the new one whenever the score changes.
    val marker = animateFloatAsState(score / 100f, primarySpec(), label = "fgMarker")
    Column(Modifier.padding(top = SpacingScale.sectionGap).sidePadding()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Fear & Greed", Modifier.weight(1f), color = AppTheme.tokens.muted, style = AppTheme.tokens.type.label)
            AnimatedNumber(score, style = AppTheme.tokens.type.number)
            Text("  $label" + (prev?.let { "  (yesterday $it)" } ?: ""), style = AppTheme.tokens.type.label)
        }
        // The bar spans the full width, and its height equals the sectionGap spacing.
        BoxWithConstraints(
            Modifier.fillMaxWidth().padding(top = SpacingScale.itemGap).height(SpacingScale.sectionGap),
        ) {
            FearGreedBarContent(marker)
        }
    }
}
