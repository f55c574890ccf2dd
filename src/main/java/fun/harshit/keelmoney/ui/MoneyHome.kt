/*
 * Loads the money ledger once an access token is available and drives a tabbed money screen from
 * it. MoneyHome owns all state: navigation choices (tab, month, selection, markets page, month
 * sheet) survive recreation through rememberSaveable, while load results live in plain remembered
 * state. Token resolution flips ready, which starts the ledger fetch, and each refresh tap bumps a
 * counter that re-runs it. MoneyScreen holds no state of its own. It turns the loaded ledger into
 * a MoneyCtx and picks the list, detail, tab row and month sheet content from the values and
 * callbacks it is handed.
 */
package `fun`.harshit.keelmoney.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui.AppTheme
import app.ui.AppTheme.Banner
import app.ui.AppTheme.DrawProgressSection
import app.ui.ComposeHelpers.ErrorState
import app.ui.ComposeHelpers.ListEmptyState
import app.ui.ComposeHelpers.renderSkeletonRow
import app.ui.KeelIcons
import app.ui.ListDetailLayout
import app.ui.Spacing
import app.ui.TabItem
import app.ui.TabRowContent
import app.ui.sheetBackdrop
import app.ui.windowSize
import `fun`.harshit.keelmoney.MoneyEnv
import `fun`.harshit.keelmoney.data.IST
import `fun`.harshit.keelmoney.data.Ledger
import `fun`.harshit.keelmoney.data.LedgerData
import `fun`.harshit.keelmoney.data.Money
import `fun`.harshit.keelmoney.data.MoneyApi
import `fun`.harshit.keelmoney.data.RecurringDetector
import `fun`.harshit.keelmoney.data.Txn
import `fun`.harshit.keelmoney.markets.MarketsPage
import `fun`.harshit.keelmoney.markets.MarketsTiles
import java.time.LocalDate
import java.time.YearMonth
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Top-level tabs. */
private val TABS = listOf("Overview", "Activity", "People", "Recurring", "Markets")

/** Tab icons, matched to [TABS] by index. */
private val TAB_ICONS = listOf(KeelIcons.Overview, KeelIcons.Activity, KeelIcons.People, KeelIcons.Recurring, KeelIcons.Markets)

/** Money home: loads the ledger and holds the screen state that [MoneyScreen] renders. */
@Composable
fun MoneyHome() {
    // Starts true when a token already exists, so the fetch effect can run on the first
    // composition without waiting for resolution.
    var ready by remember { mutableStateOf(MoneyEnv.token != null) }
    // Runs once while MoneyHome stays composed. The token lookup runs on the IO dispatcher, and
    // ready becomes true once resolveToken returns, whether or not it found a token.
    LaunchedEffect(Unit) {
        if (MoneyEnv.token == null) {
            withContext(Dispatchers.IO) { MoneyEnv.resolveToken() }
        }
        ready = true
    }

    // Remembered, so the date stays fixed for as long as this composition lives rather than being
    // re-read on each recomposition.
    val today = remember { LocalDate.now(IST) }
    var tab by rememberSaveable { mutableIntStateOf(0) }
    // Kept as the YearMonth string form so it can be saved; it is parsed back when passed to
    // MoneyScreen.
    var monthKey by rememberSaveable { mutableStateOf(YearMonth.from(today).toString()) }
    var selected by rememberSaveable { mutableStateOf<String?>(null) }
    var showMonth by rememberSaveable { mutableStateOf(false) }
    // Only used as an effect key: incrementing it restarts the fetch below.
    var refreshTrigger by remember { mutableIntStateOf(0) }

    // These four use remember, not rememberSaveable, so after recreation they start empty and the
    // fetch effect loads the ledger again.
    var data by remember { mutableStateOf<LedgerData?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(false) }
    var fetchedAt by remember { mutableLongStateOf(0L) }

    // Keyed on ready and refreshTrigger, so a change to either cancels any running fetch and
    // starts a new one.
    LaunchedEffect(ready, refreshTrigger) {
        if (!ready) return@LaunchedEffect
        loading = true
        try {
            // On success the data is replaced and the error cleared. On failure the previous data
            // stays and only error is set, so old results keep showing after a failed refresh.
            val fresh = MoneyApi.ledger()
            data = fresh
            error = null
            // A stale ledger gets no fetch time.
            fetchedAt = if (fresh.stale) 0L else System.currentTimeMillis()
        } catch (c: CancellationException) {
            // Rethrown so a cancelled fetch, such as one restarted by a new key, is not reported
            // as a load error.
            throw c
        } catch (t: Throwable) {
            // Turns the exception into a user-facing message; error is shown only while no data
            // has loaded yet.
            error = MoneyApi.friendly(t, "money")
        }
        // Reached after success and after ordinary failures; a cancelled run skips it, and the
        // restarted run sets loading again itself.
        loading = false
    }

    var marketsPage by rememberSaveable { mutableStateOf<String?>(null) }
    // Back closes an open markets page or an open detail.
    BackHandler(tab == 4 && marketsPage != null) { marketsPage = null }
    // The detail handler is registered after the markets one, so when both are enabled the most
    // recent one, clearing the selection, receives back first.
    BackHandler(selected != null) { selected = null }

    MoneyScreen(
        data = data,
        error = error,
        loading = loading,
        fetchedAt = fetchedAt,
        tab = tab,
        onTab = { tab = it },
        month = runCatching { YearMonth.parse(monthKey) }.getOrDefault(YearMonth.from(today)),
        onMonth = { monthKey = it.toString() },
        selected = selected,
        onSelect = { selected = it },
        marketsPage = marketsPage,
        onMarkets = { marketsPage = it },
        showMonth = showMonth,
        setShowMonth = { showMonth = it },
        onRefresh = { if (!loading) refreshTrigger++ },
        today = today,
    )
}

/** Renders the Money view from already-loaded state. */
@Composable
fun MoneyScreen(
    data: LedgerData?,
    error: String?,
    loading: Boolean,
    fetchedAt: Long,
    tab: Int,
    onTab: (Int) -> Unit,
    month: YearMonth,
    onMonth: (YearMonth) -> Unit,
    selected: String?,
    onSelect: (String?) -> Unit,
    marketsPage: String?,
    onMarkets: (String?) -> Unit,
    showMonth: Boolean,
    setShowMonth: (Boolean) -> Unit,
    onRefresh: () -> Unit,
    today: LocalDate,
    now: Long = System.currentTimeMillis(),
) {
    val currentMonth = YearMonth.from(today)
    // Stays null until the first ledger arrives; that null is what selects the skeleton and error
    // branches below. It is rebuilt only when one of the listed keys changes.
    val ctx = remember(fetchedAt, data, month, loading, selected) {
        data?.let { d ->
            // Detected subscriptions merged with the ones the ledger already lists.
            val recurring = RecurringDetector.merge(RecurringDetector.detect(d.txns, now), d.subs)
            MoneyCtx(
                d.txns,
                month,
                today,
                now,
                Ledger.stats(d.txns, month),
                Ledger.stats(d.txns, month.minusMonths(1)),
                recurring,
                { onSelect(it) },
                MonthNav(month, currentMonth, onMonth) { setShowMonth(true) },
                d.stale,
                fetchedAt,
                loading,
                onRefresh,
                selected,
            )
        }
    }
    // Derived from every transaction and the current month, and recomputed only when the ledger
    // changes.
    val months = remember(data) { Ledger.months(data?.txns ?: emptyList(), currentMonth) }
    // At 600dp or wider this changes the overview layout, drops the detail's back action and keeps
    // the tab row visible while a detail is open.
    val wide = windowSize().widthDp >= 600
    // Keeps saved state separately per tab key, so switching tabs restores each tab's own state.
    val holder = rememberSaveableStateHolder()
    val inMarketsPage = tab == 4 && marketsPage != null

    // Base surface shade; dark themes step up a shade sooner than light ones.
    val palette = AppTheme.current()
    val level = 0.coerceIn(0, 2)
    val background = when (level) {
        0 -> palette.surface
        1 -> if (palette.isDark) palette.surfaceHigh else palette.surface
        else -> if (palette.isDark) palette.surfaceHighest else palette.surfaceHigh
    }

    Box(
        Modifier
            .fillMaxSize()
            .background(background)
            .windowInsetsPadding(WindowInsets.statusBars),
    ) {
        // The backdrop is applied while the month sheet is shown.
        Column(Modifier.fillMaxSize().sheetBackdrop(showMonth)) {
            Box(Modifier.weight(1f).fillMaxWidth()) {
                ListDetailLayout(
                    selected != null,
                    {
                        if (inMarketsPage) {
                            // inMarketsPage already checked that marketsPage is non-null.
                            MarketsPage(marketsPage!!, { onMarkets(null) }, { onMarkets(it) })
                        } else {
                            // Keyed by tab index to match the holder's per-tab state.
                            holder.SaveableStateProvider(tab) {
                                DrawProgressSection(
                                    text = if (tab == 0) "Money" else TABS[tab],
                                    contentBelow = {
                                        Banner(
                                            onRefresh,
                                            "Refresh",
                                            enabled = !loading,
                                            color = AppTheme.current().accent,
                                            icon = KeelIcons.Refresh.filled,
                                        )
                                    },
                                ) { inner ->
                                    when {
                                        // Markets does not use the ledger, so it is checked first
                                        // and shows even while loading or after a failed load.
                                        tab == 4 -> MarketsTiles(
                                            { onMarkets(it) },
                                            Modifier.padding(top = inner.calculateTopPadding()),
                                        )
                                        // Reached only when no ledger has ever loaded; if an
                                        // earlier load succeeded, a later failure leaves ctx
                                        // non-null and the old data shows.
                                        ctx == null && error != null -> Box(Modifier.padding(top = inner.calculateTopPadding())) {
                                            ErrorState(
                                                message = error,
                                                onRetry = onRefresh,
                                                title = "Money did not load",
                                            )
                                        }
                                        // Placeholder rows while the first load is still pending.
                                        ctx == null -> renderSkeletonRow(
                                            Modifier.padding(top = Spacing.medium + inner.calculateTopPadding()),
                                            7,
                                        )
                                        // Loaded successfully but with no transactions.
                                        ctx.txns.isEmpty() -> ListEmptyState(
                                            title = "No transactions yet",
                                            modifier = Modifier.padding(top = Spacing.large + inner.calculateTopPadding()),
                                            message = "Money appears here once Keel has seen your bank and UPI messages and notifications.",
                                            icon = KeelIcons.Activity.filled,
                                        )
                                        else -> when (tab) {
                                            0 -> OverviewTab(ctx, inner, wide)
                                            1 -> ActivityTab(ctx, inner)
                                            2 -> PeopleTab(ctx, inner)
                                            else -> RecurringTab(ctx, inner)
                                        }
                                    }
                                }
                            }
                        }
                    },
                    {
                        // Needs both a selection and loaded data; a selection restored before the
                        // ledger arrives shows the placeholder until the load finishes.
                        if (selected != null && ctx != null) {
                            // Keying on the selection discards the previous detail's remembered
                            // state when a different item is picked.
                            key(selected) {
                                // On wide screens the detail sits beside the list and has no back action.
                                DetailPane(selected, ctx, if (wide) null else ({ onSelect(null) }))
                            }
                        } else if (wide && tab == 0 && ctx != null && !ctx.txns.isEmpty()) {
                            OverviewCharts(ctx)
                        } else {
                            ListEmptyState(
                                title = "Pick something",
                                modifier = Modifier.padding(top = AppTheme.current().spacing.extraLarge),
                                message = "Choose a payment or a payee to see the details.",
                                icon = KeelIcons.Activity.filled,
                            )
                        }
                    },
                )
            }
            // Hidden inside a markets page, and on narrow screens while a detail covers the list.
            if (!inMarketsPage && (selected == null || wide)) {
                TabRowContent(
                    TABS.mapIndexed { i, label ->
                        val icon = TAB_ICONS[i]
                        TabItem(label, icon.outlined, icon.filled, null, 0)
                    },
                    tab,
                    Modifier.navigationBarsPadding(),
                    onTab,
                )
            }
        }
    }

    // Needs loaded transactions. Picking a month sets it and closes the sheet in one step.
    if (showMonth && data != null) {
        MonthSheet(
            txns = data.txns,
            months = months,
            current = month,
            onDismiss = { setShowMonth(false) },
            onPick = { ym ->
                onMonth(ym)
                setShowMonth(false)
            },
        )
    }
}
