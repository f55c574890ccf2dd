package `fun`.harshit.keelmoney.insights

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui.AppTheme
import app.ui.ComposeHelpers
import app.ui.TabRow
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private val PAGES = listOf("Brief", "Technical", "Events", "Month")

/**
 * The Insights screen: a top bar (back, title, refresh), the page tabs and the page, with pull to
 * refresh. Page 0 is the brief, 1 the technical page, 2 the events list and detail, 3 the month.
 * From 600dp wide the pages lay out side by side. A page's resources load while it is shown; the
 * brief's overview also names the technical page's assets.
 */
@Composable
fun InsightsScreen(onBack: () -> Unit, modifier: Modifier = Modifier) {
    val page = rememberSaveable { mutableIntStateOf(0) }
    val symbolPick = rememberSaveable { mutableStateOf<String?>(null) }
    val eventId = rememberSaveable { mutableStateOf<String?>(null) }
    val interval = rememberSaveable { mutableStateOf("1d") }
    val picker = rememberSaveable { mutableStateOf(false) }
    val week = rememberSaveable { mutableStateOf(1) }
    val reload = rememberSaveable { mutableIntStateOf(0) }
    val nowMs = remember { mutableLongStateOf(InsightsEnv.now()) }
    LaunchedEffect(Unit) {
        while (true) {
            delay(30_000L)
            nowMs.longValue = InsightsEnv.now()
        }
    }
    val repos = InsightsEnv.repos
    val today = InsightsEnv.today().toString()
    val r = reload.intValue
    val p = page.intValue

    val overview = rememberResource(repos.overview(), r)
    val weekEvents = rememberResource(if (p == 0) repos.events(today, 7) else null, r)
    val symbols = rememberResource(if (p == 1) repos.symbols() else null, r)
    val assets = AssetList.fromSymbols(symbols.value.data, overview.value.data)
    val symbol = symbolPick.value ?: assets.firstOrNull()?.asset?.symbol ?: ""
    val intervals = AssetList.intervalsFor(symbols.value.data, symbol, INTERVALS)
    val ivEff = interval.value.takeIf { it in intervals } ?: intervals.last()
    val asset = assets.firstOrNull { it.asset.symbol == symbol }?.asset
        ?: Asset(symbol, symbol, null, null, null, null, null, null, emptyList(), emptyList())
    val chart = rememberResource(if (p == 1 && symbol.isNotEmpty()) repos.chart(symbol, ivEff) else null, r)
    val eventList = rememberResource(if (p == 2) repos.events(today, if (week.value == 1) 7 else 1) else null, r)
    val shownId = eventId.value
    val detail = rememberResource(if (p == 2) shownId?.let { repos.event(it) } else null, r)
    val month = rememberResource(if (p >= 3) repos.month() else null, r)

    // The analyst, when the app has a client for it; questions kept offline are sent on open.
    val scope = rememberCoroutineScope()
    val transport = InsightsEnv.transport()
    val svc = remember(transport) { transport?.let { AnalystService(ApiTransport(it), AnswerStore(InsightsEnv.dataDir)) } }
    val history = remember { mutableStateOf<List<Answer>>(emptyList()) }
    val pending = remember { mutableStateOf<List<String>>(emptyList()) }
    val busy = remember { mutableStateOf(false) }
    val notice = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(svc) { analystFlushRun(svc, pending, history, this) }
    val analyst = AnalystUi(
        history.value, pending.value, busy.value, notice.value,
        onAsk = { q -> svc?.let { s -> scope.launch { analystAskRun(busy, notice, s, q, history, scope, pending) } } },
        onRetryPending = { scope.launch { analystFlushRun(svc, pending, history, scope) } },
        onOpenAsset = { symbolPick.value = it; page.intValue = 1 },
    )
    // The daily closes behind the asset sparklines.
    val assetIds = overview.value.data?.groups.orEmpty().flatMap { g -> g.assets.map { it.symbol } }.distinct()
    LaunchedEffect(assetIds) { prefetchCharts(assetIds, repos) }

    BoxWithConstraints(modifier.fillMaxSize()) {
        val wide = maxWidth >= 600.dp
        // A detail shown in place of the list closes first.
        val detailOpen = p == 2 && eventId.value != null && !wide
        BackHandler(detailOpen) { eventId.value = null }
        // Text without a colour of its own (the top bar's title) takes the theme's.
        CompositionLocalProvider(LocalContentColor provides AppTheme.text) {
            Column(Modifier.fillMaxSize()) {
                ComposeHelpers.TopAppBar("Insights", onBack = { if (detailOpen) eventId.value = null else onBack() }) {
                    RefreshBannerContent(reload)
                }
                TabRow(PAGES, p.coerceAtMost(3), { page.intValue = it })
                InsightsPullRefresh({ reload.intValue++ }, Modifier.weight(1f)) {
                    InsightsScreenBody(
                        analyst, symbolPick, page, eventId, { reload.intValue++ }, wide, asset, symbol, ivEff, interval,
                        picker, intervals, assets, overview, weekEvents, nowMs, chart, eventList.value, week, shownId,
                        detail, month,
                    )
                }
            }
        }
    }
}
