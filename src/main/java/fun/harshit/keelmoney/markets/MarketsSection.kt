/*
 * Builds the Markets area in Compose: a scrolling home list of cards and tile rows, a page router
 * keyed by string, a small watchlist ticker, and a takeover screen that moves the markets feature
 * from Keel Markets into this app. A tile click sends its key through onTileClick, and MarketsPage
 * takes such a key and picks the screen to show. Handover.enabled is read during composition to
 * pick the wording on the home list and the takeover screen. TakeoverScreen keeps its state in
 * remembered objects that child builders also write. Its perform step runs Takeover.run in a
 * coroutine and streams each step's text onto the screen.
 */
package `fun`.harshit.keelmoney.markets

import android.Manifest
import android.content.Context
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import app.ui.AppIcons
import app.ui.AppTheme.current as appStyle
import app.ui.ComposeHelpers.TopAppBar as MarketsTopBar
import app.ui.ComposeHelpers.titledContainer as ClickCard
import app.ui.ComposeHelpers.StyledCard
import app.ui.ExpandableSection
import app.ui.LabelKind
import app.ui.MarketIcons
import app.ui.PageSurface
import app.ui.Spacing
import app.ui.actionButton as PrimaryButton
import app.ui.drawVariantLabel as StatusBanner
import app.ui.type
import app.ui.windowSize as currentWindow
import `fun`.harshit.keelmoney.insights.InsightsScreen
import `fun`.harshit.keelmoney.markets.data.MarketBoard
import `fun`.harshit.keelmoney.markets.data.Quote
import `fun`.harshit.keelmoney.markets.handover.Handover
import `fun`.harshit.keelmoney.markets.handover.Takeover
import `fun`.harshit.keelmoney.markets.ui.BacktestRunBar
import `fun`.harshit.keelmoney.markets.ui.MARKET_SUBS
import `fun`.harshit.keelmoney.insights.InsightsPullRefresh as PullRefresh
import `fun`.harshit.keelmoney.markets.ui.RefreshBus
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal val NoMargin = 0.dp

// Icon-pack glyph where one exists, else the bundled fallback.
private val TILES = listOf(
    MarketsTile("charts", "Charts", MarketIcons.charts),
    MarketsTile("watch", "Watchlist", AppIcons.getIcon("Star") ?: Icons.Rounded.Star),
    MarketsTile("portfolio", "Portfolio", AppIcons.getIcon("Book") ?: MarketIcons.portfolio),
    MarketsTile("crypto", "Crypto", MarketIcons.crypto),
    MarketsTile("backtest", "Backtest", AppIcons.getIcon("Clock") ?: MarketIcons.backtest),
    MarketsTile("strategies", "Strategies", MarketIcons.strategies),
    MarketsTile("plot", "Plot", AppIcons.getIcon("ChartOutline") ?: MarketIcons.plot),
    MarketsTile("calendar", "Calendar", MarketIcons.calendar),
    MarketsTile("tools", "Tools", MarketIcons.tools),
    MarketsTile("settings", "Settings", MarketIcons.settings),
)

@Composable
fun MarketsTiles(onTileClick: (String) -> Unit, modifier: Modifier = Modifier) {
    // A width of 568 dp or more gives 5 columns, so the ten tiles fill 2 full rows. Below that
    // there are 3 columns, which gives 4 rows with a single tile in the last one.
    val cols = if (currentWindow().widthDp >= 568) 5 else 3
    // Read once per composition. It decides the wording of the takeover card at the top and of
    // the Keel Markets section at the bottom.
    val handedOver = Handover.enabled
    // Every item has a fixed key, and the tile rows take theirs from the row index. Compose can
    // then keep each item's state when the column count changes.
    LazyColumn(
        modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = Spacing.medium, vertical = Spacing.small),
        verticalArrangement = Arrangement.spacedBy(Spacing.small),
    ) {
        // The takeover card: an offer while Keel Markets runs, the live-trading status once here.
        item(key = "state") { MarketsTilesTakeover(handedOver, onTileClick).Content() }
        item(key = "insights") { MarketsTilesInsights(onTileClick).Content() }
        item(key = "ticker") { MarketsTilesWatch(onTileClick).Content() }
        marketsTileRows(TILES, cols).forEachIndexed { row, items ->
            item(key = "row$row") { MarketsTileRowContent(items, cols, onTileClick)() }
        }
        item(key = "takeover") { MarketsTakeoverSection(handedOver, onTileClick)() }
    }
}

/**
 * Splits the tiles into rows of cols each, with a shorter last row. For example, 10 tiles with
 * cols 3 give rows of 3, 3, 3 and 1. A cols value below 1 is raised to 1, because chunked throws
 * on a size of zero or less.
 */
fun marketsTileRows(tiles: List<MarketsTile>, cols: Int): List<List<MarketsTile>> {
    return tiles.chunked(if (cols < 1) 1 else cols)
}

@Composable
fun MarketsPage(
    pageKey: String,
    onBack: () -> Unit,
    onOpen: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The "insights" key returns early. InsightsScreen takes the whole page, so the top bar and
    // column below are not drawn for it.
    if (pageKey == "insights") {
        InsightsScreen(onBack, modifier)
        return
    }
    Column(modifier = modifier.fillMaxSize()) {
        MarketsTopBar(pageTitle(pageKey), onBack = onBack)
        when {
            // Each branch's content gets weight 1, so it fills the height between the top bar and,
            // on the backtest page, the run bar.
            pageKey == "takeover" -> TakeoverScreen(Modifier.weight(1f))
            pageKey == "settings" -> MarketsSettings(Modifier.weight(1f))
            else -> {
                // This holds either pageKey itself, when MARKET_SUBS has a matching entry, or
                // null. Unknown keys still reach MarketsPageContent, with a null sub.
                val sub = MARKET_SUBS.firstOrNull { it.first == pageKey }?.first
                Box(Modifier.weight(1f).padding(horizontal = Spacing.medium)) {
                    // A pull does not reload anything here. It only pokes RefreshBus, and the page
                    // content reacts to that.
                    PullRefresh({ RefreshBus.poke() }) {
                        MarketsPageContent(sub, onOpen, pageKey).Content()
                    }
                }
                // The run bar sits outside the weighted box, so it stays pinned under the
                // scrolling content.
                if (pageKey == "backtest") {
                    BacktestRunBar(Modifier.padding(horizontal = Spacing.medium))
                }
            }
        }
    }
}

@Composable
fun MarketsSettings(modifier: Modifier = Modifier) {
    val ctx = LocalContext.current
    PageSurface(modifier) {
        MarketsSettingsContent(ctx).Content()
    }
}

@Composable
internal fun MiniTicker(onClick: () -> Unit) {
    val q = remember { mutableStateOf<List<Quote>>(emptyList()) }
    val failed = remember { mutableStateOf(false) }
    // With a Unit key, the effect runs once each time the ticker enters composition. A failure is
    // not retried until then.
    LaunchedEffect(Unit) {
        try {
            // The token is resolved on the IO dispatcher only when it is missing, so later loads
            // skip that step.
            if (MarketsEnv.token == null) {
                withContext(Dispatchers.IO) { MarketsEnv.resolveToken() }
            }
            // The list is capped at three twice. The symbols are cut to three first, and then the
            // returned quote values are cut to three, even if the map holds fewer.
            val syms = MarketBoard.watchlist().take(3)
            q.value = MarketBoard.quotes(syms).values.take(3)
            failed.value = false
        } catch (e: CancellationException) {
            // structured concurrency: never swallow cancellation.
            throw e
        } catch (e: Exception) {
            // Earlier quotes stay in place; with none, the ticker says prices are not available.
            failed.value = true
        }
    }
    ClickCard(onClick, "Watchlist prices", Modifier.fillMaxWidth()) {
        MarketsMiniTicker(q, failed)()
    }
}

@Composable
fun TakeoverScreen(modifier: Modifier = Modifier) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val notifState = remember { mutableStateOf(notificationsGranted(ctx)) }
    var notif by notifState
    // The permission result is written through notifState, the same object PermissionContent
    // reads, so the needs card updates after the system dialog closes.
    val ask = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        notif = granted
    }
    // The states are held as objects too, because the hand-back button and the needs card write
    // them.
    val enabledState = remember { mutableStateOf(Handover.enabled) }
    var enabled by enabledState
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState
    var steps by remember { mutableStateOf<List<String>>(emptyList()) }
    val resultState = remember { mutableStateOf<Takeover.Outcome?>(null) }
    var result by resultState
    // The version is read once when the screen first composes. Installing Keel Markets while the
    // screen is open does not enable the button until it is composed again.
    val installed = remember { marketsVersion(ctx) }

    fun perform() {
        // While a run is in progress, further taps are ignored. Steps and the earlier result are
        // cleared before a new run starts.
        if (busy) return
        busy = true
        steps = emptyList()
        result = null
        scope.launch {
            // Each step builds a new list rather than changing the old one, so the state change
            // makes the step lines recompose as they arrive.
            val outcome = Takeover.run(ctx) { s -> steps = steps + s }
            result = outcome
            // The enabled state is read again from Handover after the run. When the takeover
            // succeeded, this moves the screen to the hand-back branch.
            enabled = Handover.enabled
            busy = false
        }
    }

    PageSurface(modifier) {
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = Spacing.medium),
            verticalArrangement = Arrangement.spacedBy(Spacing.medium),
        ) {
            if (enabled) {
                StatusBanner(
                    "Markets runs in Keel Money. Keel Markets is paused and keeps all its data.",
                    kind = LabelKind.INFO,
                )
                StyledCard(
                    title = "Go back",
                    subtitle = "Switches Markets off here and lets Keel Markets run again. Nothing is deleted on either side.",
                ) {
                    Column { HandBackButton(scope, ctx, busyState, enabledState, resultState)(this) }
                }
                notCarriedOverCard()
            } else {
                ExpandableSection(
                    "What happens",
                    subtitle = "One tap. Your data is copied, checked, and only then is Keel Markets paused. If anything fails, Keel Markets keeps running and nothing changes here.",
                    alwaysExpanded = true,
                    content = takeoverStepsCard,
                )
                ExpandableSection("Needs", alwaysExpanded = true) {
                    PermissionContent(installed, ask, notifState)(this)
                }
                ExpandableSection(
                    "What does NOT move",
                    subtitle = "Secrets never leave Keel Markets: its live-trading tokens are locked to that app and cannot be read by another one.",
                    alwaysExpanded = true,
                )
                // The button stays disabled while busy, and also when marketsVersion found no
                // installed Keel Markets.
                PrimaryButton(
                    if (busy) "Working..." else "Take over from Keel Markets",
                    { perform() },
                    Modifier.fillMaxWidth(),
                    enabled = !busy && installed != null,
                )
            }
            // Step lines and the outcome banner sit outside the if/else, so they stay visible
            // after the screen switches branches, including after a hand-back.
            steps.forEach { Text(it, color = appStyle().muted, style = appStyle().type.caption) }
            // A successful outcome is shown with the INFO label kind and a failed one with SEG.
            result?.let { StatusBanner(it.message, kind = if (it.ok) LabelKind.INFO else LabelKind.SEG) }
            Spacer(Modifier.height(Spacing.large))
        }
    }
}

/**
 * Tile keys come first, then the two pages that have no tile. Any other key gets the title
 * "Markets".
 */
private fun pageTitle(page: String): String {
    return TILES.firstOrNull { it.key == page }?.label
        ?: when (page) {
            "takeover" -> "Take over from Keel Markets"
            "insights" -> "Insights"
            else -> "Markets"
        }
}

// Installed Keel Markets version, or null when that app is absent.
internal fun marketsVersion(ctx: Context): String? {
    // getPackageInfo throws when the package is absent, and every throwable is turned into null. A
    // present package can also give a null versionName, which the button treats the same as a
    // missing app.
    return try {
        ctx.packageManager.getPackageInfo(Takeover.PACKAGE, 0).versionName
    } catch (t: Throwable) {
        null
    }
}

// Notifications need a runtime grant from API 33 on.
internal fun notificationsGranted(ctx: Context): Boolean {
    // Below API 33 this is always true. From 33 on, 0 is PackageManager.PERMISSION_GRANTED.
    return Build.VERSION.SDK_INT < 33 || ctx.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == 0
}
