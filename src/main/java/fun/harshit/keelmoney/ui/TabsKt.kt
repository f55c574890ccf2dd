/*
 * Builds the Compose screens for the money tabs: activity, overview, people and recurring. It also
 * builds detail panes for one payment or one payee, along with shared rows, tiles and month
 * navigation. Each tab reads a MoneyCtx and fills a PageList LazyColumn through small
 * LazyListScope helpers (status, monthBar, comingUp, dayGroups), which add keyed items only when
 * their data exists. Rows and chips call ctx.select with a "kind:id" string; DetailPane splits
 * that string and opens TxnDetail for kind "t" or PartyDetail for any other kind. Filter state
 * sits in rememberSaveable values, and derived lists are remembered against the ctx lists they
 * come from, so they recompute only when those inputs change.
 */
package `fun`.harshit.keelmoney.ui

import android.content.ClipData
import android.content.ClipboardManager
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.key
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import app.ui.AppIcons
import app.ui.AppShapes
import app.ui.AppTheme
import app.ui.AppTheme.Banner
import app.ui.AppTheme.ClickableCard
import app.ui.AppTheme.DrawProgressSection
import app.ui.AppTheme.ProgressBackground
import app.ui.AppTheme.ScreenSizeSection
import app.ui.AppTheme.pressable
import app.ui.ComposeHelpers
import app.ui.ComposeHelpers.StyledCard
import app.ui.ComposeHelpers.tabularStyle
import app.ui.Dimens
import app.ui.LabelKind
import app.ui.PanelContent
import app.ui.ScreenDimens
import app.ui.Spacing
import app.ui.TextLabel
import app.ui.drawVariantLabel
import app.ui.showCacheChip
import app.ui.showLabelBadge
import app.ui.showUpdatedStatus
import androidx.compose.ui.semantics.contentDescription
import `fun`.harshit.keelmoney.data.IST
import `fun`.harshit.keelmoney.data.Ledger
import `fun`.harshit.keelmoney.data.Money
import `fun`.harshit.keelmoney.data.Recurring
import `fun`.harshit.keelmoney.data.Txn
import java.time.Instant
import java.time.YearMonth

/**
 * Lists the selected month's transactions, narrowed by search text, direction, category and
 * account, and grouped by day. Each filter is a saveable string, so it survives configuration
 * changes.
 */
@Composable
fun ActivityTab(ctx: MoneyCtx, padding: PaddingValues = PaddingValues()) {
    val search = rememberSaveable { mutableStateOf("") }
    // Direction: "all", "out" keeps debits and "in" keeps everything else.
    val direction = rememberSaveable { mutableStateOf("all") }
    // These sentinel labels are both the first chip option and the "no filter" value tested in the
    // filter below, so the strings in the two places must match exactly.
    val categoryFilter = rememberSaveable { mutableStateOf("All categories") }
    val accountFilter = rememberSaveable { mutableStateOf("All accounts") }
    // Category options come only from the current month's transactions, deduplicated and sorted,
    // with the sentinel first. A saved category or account selection is not reset when these lists
    // change.
    val categories = remember(ctx.monthTxns) {
        listOf("All categories") + ctx.monthTxns.map { it.categoryLabel }.distinct().sorted()
    }
    val accounts = remember(ctx.monthTxns) {
        // Blank account names are dropped so that no empty chip appears.
        listOf("All accounts") + ctx.monthTxns.map { it.account }.filter { it.isNotBlank() }
            .distinct().sorted()
    }
    // The list recomputes only when the month's transactions or one of the four filter values
    // changes; all four values are keys here.
    val filtered = remember(
        ctx.monthTxns, search.value, direction.value, categoryFilter.value, accountFilter.value
    ) {
        // Ledger.search applies the text query first. The three chip filters then must all pass.
        Ledger.search(ctx.monthTxns, search.value).filter {
            // Direction "in" evaluates (false == debit), which keeps credits only; "out" evaluates
            // (true == debit), which keeps debits only. Any value other than "all" or "out"
            // behaves like "in".
            val d = direction.value == "all" || (direction.value == "out") == it.debit
            val c = categoryFilter.value == "All categories" || it.categoryLabel == categoryFilter.value
            val a = accountFilter.value == "All accounts" || it.account == accountFilter.value
            d && c && a
        }
    }
    val gutter = ScreenDimens.resolveSpacing()
    // Status and month bar come first, then search and chips. Last is either the empty state, or
    // the count followed by day groups.
    PageList(padding) {
        status(this, ctx)
        monthBar(this, ctx)
        item("search") { ActivityTabSearchField(search, gutter)(this) }
        item("chips") { ActivityTabFilterSection(gutter, direction, categories, categoryFilter, accounts, accountFilter)(this) }
        if (filtered.isEmpty()) {
            item("empty") { ActivityTabEmptyState(ctx)(this) }
        } else {
            item("count") { ActivityTabCountLabel(filtered, gutter)(this) }
            // The "t:" prefix makes DetailPane open TxnDetail for this id.
            dayGroups(this, filtered, ctx) { txn -> ctx.select("t:" + txn.id) }
        }
    }
}

/**
 * Stays on one line without wrapping, and merges the tabular style so digits in stacked amounts
 * line up.
 */
@Composable
internal fun Amount(text: String, color: Color = AppTheme.current().text) {
    Text(
        text,
        color = color,
        softWrap = false,
        maxLines = 1,
        style = AppTheme.current().typography.bodyEmphasis.merge(tabularStyle()),
    )
}

/**
 * A muted section caption, marked as a heading in semantics so accessibility services can navigate
 * by it.
 */
@Composable
private fun Caption(text: String, modifier: Modifier = Modifier) {
    val gutter = ScreenDimens.resolveSpacing()
    Text(
        text,
        modifier.fillMaxWidth()
            .padding(horizontal = Spacing.large + gutter)
            .padding(bottom = Spacing.gap)
            .semantics { heading() },
        color = AppTheme.current().muted,
        style = AppTheme.current().typography.caption,
    )
}

/**
 * Wraps the upcoming recurring items in a titled card. The caller decides which items to pass and
 * how many.
 */
@Composable
internal fun ComingUp(ctx: MoneyCtx, next: List<Recurring>, catByKey: Map<String, String>) {
    StyledCard(modifier = Modifier.padding(vertical = Spacing.gap), title = "Coming up") {
        ComingUpList(next, ctx, catByKey)()
    }
}

/**
 * The previous button is always enabled. The next button is enabled only while nav.ym is before
 * nav.now, so paging cannot pass that month. Tapping the label calls nav.onOpen.
 */
@Composable
fun MonthBar(nav: MonthNav, modifier: Modifier = Modifier) {
    Row(
        modifier.fillMaxWidth().padding(horizontal = ScreenDimens.resolveSpacing(), vertical = Spacing.itemGap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Banner(
            onClick = { nav.onPick(nav.ym.minusMonths(1)) },
            label = "Previous month",
            color = AppTheme.current().iconColor,
            icon = AppIcons.previous,
        )
        // weight(1f) makes the centre label take all the width between the two buttons, so the
        // whole middle area is tappable.
        Row(
            Modifier.weight(1f).heightIn48().pressable(onClick = nav.onOpen, shape = AppShapes.pill, onClickLabel = "Choose month"),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                Money.monthLabel(nav.ym),
                color = AppTheme.current().text,
                maxLines = 1,
                style = AppTheme.current().typography.title,
            )
            showLabelBadge(AppIcons.expand, null, Modifier.padding(start = Spacing.itemGap), AppTheme.current().muted, Dimens.iconSize)
        }
        Banner(
            onClick = { nav.onPick(nav.ym.plusMonths(1)) },
            label = "Next month",
            enabled = nav.ym < nav.now,
            color = AppTheme.current().iconColor,
            icon = AppIcons.next,
        )
    }
}

/**
 * catByKey is rebuilt only when ctx.txns changes, not on every recomposition.
 */
@Composable
fun OverviewCharts(ctx: MoneyCtx) {
    val catByKey = remember(ctx.txns) { categoryByKey(ctx.txns) }
    DrawProgressSection(Money.monthLabel(ctx.ym)) { padding ->
        OverviewChartsSection(ctx, catByKey)(padding)
    }
}

/**
 * Shows the month summary. compact = true drops the trend chart and the coming-up card; all other
 * items stay.
 */
@Composable
fun OverviewTab(ctx: MoneyCtx, padding: PaddingValues = PaddingValues(), compact: Boolean = false) {
    val s = ctx.stats
    val catByKey = remember(ctx.txns) { categoryByKey(ctx.txns) }
    PageList(padding) {
        status(this, ctx)
        monthBar(this, ctx)
        item("hero") { OverviewSpentHeroBlock(ctx)(this) }
        // The average is 0 when there are no daily entries. Otherwise, 3000 spent by the 10th of
        // the current month gives 300, and 3000 over a past 30-day month gives 100.
        item("tiles") {
            TileGrid(
                listOf(
                    Tile(AppIcons.sent, AppTheme.current().accent, label = "Spent", value = Money.rupees(s.spent)),
                    // The current month averages over the days so far, a past month over all of them.
                    Tile(
                        AppIcons.payments,
                        AppTheme.current().accent,
                        label = "Daily average",
                        value = Money.rupees(if (s.daily.isEmpty()) 0.0 else s.spent / (if (YearMonth.from(ctx.today) == ctx.ym) ctx.today.dayOfMonth else s.daily.size)),
                    ),
                )
            )
        }
        item("more") { OverviewTiles(s) }
        // The trend chart is skipped in compact mode.
        if (!compact) {
            item("trend") { OverviewTrend(ctx) }
        }
        item("cats") { WhereItWent(s) }
        item("merch") { TopPayees(s, ctx, catByKey) }
        if (!compact) {
            // comingUp adds no item when no rule has a next date.
            comingUp(this, ctx, catByKey)
        }
    }
}

// The list starts below the scaffold's top bar and leaves room for the bottom bar.
@Composable
internal fun PageList(padding: PaddingValues, content: LazyListScope.() -> Unit) {
    // Using contentPadding instead of a padding modifier lets items scroll through the padded area
    // while the first and last items still rest clear of the bars.
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(
            top = Spacing.itemGap + padding.calculateTopPadding(),
            bottom = Spacing.sectionPadding + padding.calculateBottomPadding(),
        ),
        content = content,
    )
}

/**
 * Shows every transaction across all months whose key matches, plus party totals, recurrence and
 * copy actions. Any select key whose kind is not "t" lands here with its id.
 */
@Composable
fun PartyDetail(key: String, ctx: MoneyCtx, back: (() -> Unit)?) {
    val context = LocalContext.current
    val snack = PanelContent.panelLocal.current
    // distinctBy keeps the first copy of each id, and sorting puts the newest first. Unique ids
    // are required because each id becomes a LazyColumn item key, and duplicate keys make
    // LazyColumn throw.
    val list = remember(key, ctx.txns) {
        ctx.txns.filter { it.key == key }.distinctBy { it.id }.sortedByDescending { it.tsMs }
    }
    // The list holds only one key, so the first party Ledger.parties returns is taken as this
    // payee. It is null when the list is empty.
    val party = remember(list) { Ledger.parties(list).firstOrNull() }
    val recurring = ctx.recurring.firstOrNull { it.key == key }
    // The title falls back from the party label, to the newest transaction's title, to the literal
    // "Payee".
    val label = party?.label ?: list.firstOrNull()?.title ?: "Payee"
    // The "Back" subtitle appears only when a back action is supplied.
    DrawProgressSection(label, onBack = back, subtitle = if (back != null) "Back" else null) { padding ->
        PageList(padding) {
            item("head") {
                Column(
                    Modifier.fillMaxWidth().padding(horizontal = Spacing.gap),
                    verticalArrangement = Arrangement.spacedBy(Spacing.itemGap),
                ) {
                    if (party != null) {
                        Text(
                            "Paid ${Money.rupees(party.paid)} \u00b7 Received ${Money.rupees(party.received)}",
                            color = AppTheme.current().muted,
                            style = AppTheme.current().typography.bodySmall,
                        )
                    }
                    if (recurring != null) {
                        // The current time is read at composition and is not remembered, so the
                        // due text updates only when this pane recomposes.
                        Text(
                            dueText(recurring, System.currentTimeMillis()),
                            color = AppTheme.current().muted,
                            style = AppTheme.current().typography.bodySmall,
                        )
                    }
                    // When no clipboard service is returned, nothing is copied, but
                    // registerNamedHandler("Copied", ...) is still called.
                    TextButton(onClick = {
                        context.getSystemService(ClipboardManager::class.java)
                            ?.setPrimaryClip(ClipData.newPlainText("Payee", party?.label ?: list.firstOrNull()?.title.orEmpty()))
                        snack.registerNamedHandler("Copied", null, null)
                    }) { Text("Copy name") }
                }
            }
            // Tiles and monthly history both need a party, so they are left out when
            // Ledger.parties returned none.
            if (party != null) {
                item("tiles") { PartyTiles(party) }
                item("months") { LastThirteenMonths(recurring, ctx, party, context, snack) }
            }
            // The "t:" prefix keeps these item keys apart from "head", "tiles" and "months".
            list.forEach { txn ->
                item("t:${txn.id}") {
                    TxnRow(txn, showAccount = true, onClick = { ctx.select("t:" + txn.id) })
                }
            }
        }
    }
}

/**
 * Lists this month's payees, filtered by a text query and a mode: "all", "paid" or "got".
 */
@Composable
fun PeopleTab(ctx: MoneyCtx, padding: PaddingValues = PaddingValues()) {
    var query by rememberSaveable { mutableStateOf("") }
    var mode by rememberSaveable { mutableStateOf("all") }
    // Parties are rebuilt only when the month's transactions change. The filtered list below
    // reruns on each query or mode change.
    val parties = remember(ctx.monthTxns) { Ledger.parties(ctx.monthTxns) }
    val list = remember(parties, query, mode) {
        // Filtering runs first, then sorting by the amount that fits the mode, then distinctBy
        // key. distinctBy therefore keeps the highest-ranked entry for a repeated key.
        parties.filter {
            (query.isBlank() || it.label.contains(query.trim(), ignoreCase = true)) &&
                (mode == "all" || mode == "paid" && it.paid > 0.0 || mode == "got" && it.received > 0.0)
        }.sortedByDescending { p ->
            when (mode) {
                "got" -> p.received; "paid" -> p.paid; else -> p.volume
            }
        }.distinctBy { it.key }
    }
    val gutter = ScreenDimens.resolveSpacing()
    PageList(padding) {
        status(this, ctx)
        monthBar(this, ctx)
        item("search") {
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.fillMaxWidth().padding(horizontal = gutter),
                placeholder = { Text("Search") },
                singleLine = true,
                trailingIcon = if (query.isNotEmpty()) {
                    {
                        TextButton(onClick = { query = "" }) { Text("Clear") }
                    }
                } else null,
            )
        }
        item("chips") {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = gutter),
                horizontalArrangement = Arrangement.spacedBy(Spacing.itemGap),
            ) {
                FilterChip(selected = mode == "all", onClick = { mode = "all" }, label = { Text("Most active") })
                FilterChip(selected = mode == "paid", onClick = { mode = "paid" }, label = { Text("Paid") })
                FilterChip(selected = mode == "got", onClick = { mode = "got" }, label = { Text("Received") })
            }
        }
        // The message tells "no data this month" apart from "filters matched nothing".
        if (list.isEmpty()) {
            item("empty") {
                Text(
                    if (ctx.monthTxns.isEmpty()) "No payees this month" else "No matching payees",
                    Modifier.fillMaxWidth().padding(Spacing.gap),
                    color = AppTheme.current().muted,
                )
            }
        } else {
            // All payees are composed inside one lazy item. The whole list builds at once, and
            // recomposes as a unit when it changes.
            item("people") {
                Column(Modifier.fillMaxWidth()) {
                    list.forEach { p ->
                        showCacheChip(
                            title = p.label,
                            subtitle = "Paid ${Money.rupees(p.paid)} \u00b7 Received ${Money.rupees(p.received)}",
                            onClick = { ctx.select("p:" + p.key) },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Lists recurring rules, one per key, with their schedule and amount. No month bar is shown,
 * because the list does not depend on the selected month.
 */
@Composable
fun RecurringTab(ctx: MoneyCtx, padding: PaddingValues = PaddingValues()) {
    val rules = remember(ctx.recurring) { ctx.recurring.distinctBy { it.key } }
    // Category labels are taken from all transactions, so each rule's tile uses the first label
    // seen for its key.
    val c = remember(ctx.txns) { categoryByKey(ctx.txns) }
    // With no rules, only the status item and the empty message are emitted, and the early return
    // skips the summary.
    if (rules.isEmpty()) {
        PageList(padding) {
            status(this, ctx)
            item("empty") {
                Text(
                    "Nothing recurring yet",
                    Modifier.fillMaxWidth().padding(Spacing.gap),
                    color = AppTheme.current().muted,
                )
            }
        }
        return
    }
    // The caption total adds each rule's monthly figure; it does not add the per-charge amount
    // shown on each row.
    val monthly = rules.sumOf { it.monthly }
    PageList(padding) {
        status(this, ctx)
        item("sum") {
            Caption("${rules.size} recurring \u00b7 ${Money.rupees(monthly)} a month")
        }
        item("list") {
            Column(Modifier.fillMaxWidth()) {
                // The time is read once so that every row's due text compares against the same
                // instant.
                val now = System.currentTimeMillis()
                // The "m:" key is not "t", so DetailPane opens PartyDetail with r.key.
                rules.forEach { r ->
                    showCacheChip(
                        title = r.merchant,
                        subtitle = dueText(r, now),
                        leading = { CategoryTile(c[r.key] ?: "Others") },
                        trailing = { Amount(Money.rupees(r.amount)) },
                        onClick = { ctx.select("m:" + r.key) },
                    )
                }
            }
        }
    }
}

/**
 * Shows this month's spent total and a headline comparing it with the previous month, taken from
 * ctx.compare.
 */
@Composable
internal fun SpentHero(ctx: MoneyCtx, modifier: Modifier = Modifier) {
    val cmp = ctx.compare
    val prevName = Money.monthName(ctx.ym.minusMonths(1))
    // Case order matters. Both totals at or below zero gives "Nothing spent yet". Only the
    // previous total at or below zero gives "nothing to compare". Only after that does the sign of
    // diff choose more, less or same. With diff 500 and partial set, the headline reads "▲ <500 in
    // rupees> more than <month> by this day".
    val headline = when {
        cmp.previous <= 0 && cmp.current <= 0 -> "Nothing spent yet"
        cmp.previous <= 0 -> "Nothing recorded for $prevName to compare"
        cmp.diff > 0 -> "\u25B2 ${
            Money.rupees(cmp.diff)
        } more than $prevName${
            if (cmp.partial) " by this day" else ""
        }"
        cmp.diff < 0 -> "\u25BC ${
            Money.rupees(-cmp.diff)
        } less than $prevName${
            if (cmp.partial) " by this day" else ""
        }"
        else -> "Same as $prevName${
            if (cmp.partial) " by this day" else ""
        }"
    }
    // The card's content description joins the label, the amount and the headline, so a screen
    // reader gets one sentence.
    val a11y = "Spent in ${
        Money.monthName(ctx.ym)
    }, ${
        Money.rupees(ctx.stats.spent)
    }. $headline"
    ClickableCard(modifier.fillMaxWidth().semantics { contentDescription = a11y }) {
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(Spacing.itemGap)) {
            Text(
                "Spent in " + Money.monthName(ctx.ym),
                color = AppTheme.current().muted,
                maxLines = 1,
                style = AppTheme.current().typography.label,
            )
            Text(
                Money.rupees(ctx.stats.spent),
                color = AppTheme.current().text,
                softWrap = false,
                maxLines = 1,
                style = AppTheme.current().typography.hero.merge(tabularStyle()),
            )
            // Negative colouring needs both diff > 0 and previous > 0. A drop uses the positive
            // colour, and every other case is muted.
            Text(
                headline,
                color = if (cmp.diff > 0 && cmp.previous > 0) AppTheme.current().negative
                else if (cmp.diff < 0) AppTheme.current().positive else AppTheme.current().muted,
                style = AppTheme.current().typography.bodySmall,
            )
        }
    }
}

/**
 * One summary card. Its content description joins label, value and sub with ", ", and leaves out
 * sub when it is null.
 */
@Composable
private fun StatTile(tile: Tile, modifier: Modifier = Modifier) {
    ClickableCard(modifier.semantics { contentDescription = listOfNotNull(tile.label, tile.value, tile.sub).joinToString(", ") }) {
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(Spacing.gap)) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Spacing.gap),
            ) {
                ProgressBackground(tile.icon, zOrder = tile.color)
                Text(
                    tile.label,
                    color = AppTheme.current().muted,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = AppTheme.current().typography.label,
                )
            }
            // valueColor comes from the Tile, so each caller decides the emphasis.
            Text(
                tile.value,
                color = tile.valueColor,
                softWrap = false,
                maxLines = 1,
                style = AppTheme.current().typography.headline.merge(tabularStyle()),
            )
            // The optional sub line may wrap to two lines before ellipsizing, while the label is
            // clipped to one line.
            tile.sub?.let { sub ->
                Text(
                    sub,
                    color = AppTheme.current().muted,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = AppTheme.current().typography.bodySmall,
                )
            }
        }
    }
}

// Three tiles a row on wide screens, two otherwise; short rows are padded with spacers.
@Composable
internal fun TileGrid(tiles: List<Tile>, modifier: Modifier = Modifier) {
    // BoxWithConstraints provides maxWidth, which picks 3 or 2 columns. For example, 5 tiles give
    // rows of 2, 2 and 1 on a narrow screen, and 3 and 2 on a wide one.
    BoxWithConstraints(modifier.fillMaxWidth()) {
        val columns = if (maxWidth >= 420.dp) 3 else 2
        Column(verticalArrangement = Arrangement.spacedBy(Spacing.gap)) {
            // IntrinsicSize.Max on the row, together with fillMaxHeight on each tile, gives every
            // tile in a row the height of the tallest one.
            tiles.chunked(columns).forEach { chunk ->
                Row(
                    Modifier.fillMaxWidth().height(IntrinsicSize.Max),
                    horizontalArrangement = Arrangement.spacedBy(Spacing.gap),
                ) {
                    chunk.forEach { tile ->
                        StatTile(tile, Modifier.weight(1f).fillMaxHeight())
                    }
                    // Spacers take the empty slots at equal weight, so a lone last tile keeps the
                    // same width as the tiles above it.
                    repeat(columns - chunk.size) { Spacer(Modifier.weight(1f)) }
                }
            }
        }
    }
}

/**
 * Charts daily spending for the selected month against the previous month and names the biggest
 * day. For the current month, the solid line stops at today's day of month.
 */
@Composable
fun TrendBlock(ctx: MoneyCtx) {
    val s = ctx.stats
    val upto = if (YearMonth.from(ctx.today) == ctx.ym) ctx.today.dayOfMonth else s.daily.size
    // maxByOrNull returns null for an empty list and picks the first index on ties.
    val peak = s.daily.withIndex().maxByOrNull { it.value }
    Column(Modifier.fillMaxWidth().padding(vertical = Spacing.gap)) {
        Caption("Day by day")
        ClickableCard(Modifier.padding(horizontal = ScreenDimens.resolveSpacing()).fillMaxWidth().semantics { contentDescription = "Spending each day in " + Money.monthName(ctx.ym) }) {
            Column(verticalArrangement = Arrangement.spacedBy(Spacing.gap)) {
                // On the 12th of the current month, upto is 12 and only days 1 to 12 are plotted.
                // totalDays still uses the full length, so the axis keeps the whole month.
                val daily = s.daily.take(upto).map { it.toFloat() }
                val compare = ctx.prev.daily.map { it.toFloat() }
                val totalDays = s.daily.size
                TrendChart(
                    daily,
                    compare,
                    totalDays,
                    label = "Daily spending in " + Money.monthName(ctx.ym),
                )
                // The legend mentions the dashed line only when the previous month has spending.
                Text(
                    if (ctx.prev.spent > 0) "Solid line is ${
                        Money.monthName(ctx.ym)
                    }, dashed is ${
                        Money.monthName(ctx.ym.minusMonths(1))
                    }." else "Your spending each day this month.",
                    color = AppTheme.current().muted,
                    style = AppTheme.current().typography.bodySmall,
                )
            }
        }
        // Index 0 is shown as day 1. The line is hidden when the largest day is zero.
        if (peak != null && peak.value > 0) {
            TextLabel(
                "Biggest day: ${peak.index + 1} ${Money.monthShort(ctx.ym)}, ${
                    Money.rupees(peak.value)
                }",
                Modifier.padding(horizontal = ScreenDimens.resolveSpacing()),
            )
        }
    }
}

/**
 * A null txn shows a "not found" screen and returns early, so the code after the check can use txn
 * without null checks.
 */
@Composable
fun TxnDetail(txn: Txn?, ctx: MoneyCtx, back: (() -> Unit)?) {
    if (txn == null) {
        DrawProgressSection("Payment", onBack = back) { padding ->
            Text(
                "Payment not found",
                Modifier.padding(padding).padding(Spacing.gap),
                color = AppTheme.current().muted,
            )
        }
        return
    }
    val context = LocalContext.current
    val snack = PanelContent.panelLocal.current
    DrawProgressSection(
        txn.title,
        onBack = back,
        subtitle = if (back != null) "Back" else null,
    ) { padding ->
        PageList(padding) {
            item("amt") {
                Column(Modifier.fillMaxWidth().padding(Spacing.gap)) {
                    // Debits use the normal text colour and credits the positive colour; the same
                    // rule as in TxnRow.
                    Amount(signed(txn), if (txn.debit) AppTheme.current().text else AppTheme.current().positive)
                    Text(Money.timeOf(txn.tsMs), color = AppTheme.current().muted, style = AppTheme.current().typography.label)
                }
            }
            item("facts") { TxnDetailBody(txn)() }
            item("links") { TxnDetailSection(txn, ctx, context, snack)() }
            item("acts") {
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = Spacing.gap),
                    horizontalArrangement = Arrangement.spacedBy(Spacing.itemGap),
                ) {
                    // The reference copied is the UTR, or the transaction id when the UTR is
                    // blank.
                    TextButton(onClick = {
                        context.getSystemService(ClipboardManager::class.java)
                            ?.setPrimaryClip(ClipData.newPlainText("Payment", txn.utr.ifBlank { txn.id }))
                        snack.registerNamedHandler("Copied", null, null)
                    }) { Text("Copy reference") }
                }
            }
        }
    }
}

/**
 * One transaction row. Own transfers are labelled first; any other status that is not "success" is
 * shown capitalised, so "pending" becomes "Pending".
 */
@Composable
fun TxnRow(
    txn: Txn,
    modifier: Modifier = Modifier,
    showAccount: Boolean = false,
    selected: Boolean = false,
    onClick: (() -> Unit)? = null,
) {
    val status = if (txn.ownTransfer) {
        "Own transfer"
    } else if (txn.status != "success") {
        txn.status.replaceFirstChar { it.uppercase() }
    } else {
        null
    }
    val account = if (showAccount) txn.account.takeIf { it.isNotBlank() } else null
    // Null parts are skipped. A pending payment with the account hidden reads "Pending ·
    // <category> · <time>".
    val supporting = listOfNotNull(status, txn.categoryLabel, Money.timeOf(txn.tsMs), account)
        .joinToString(" \u00b7 ")
    // Rows whose payment did not go through are dimmed.
    val rowModifier = if (status != null) modifier.alpha(0.6f) else modifier
    showCacheChip(
        title = txn.title,
        modifier = if (selected) rowModifier.background(AppTheme.current().primaryContainer) else rowModifier,
        subtitle = supporting,
        leading = { CategoryTile(txn.categoryLabel) },
        trailing = { Amount(signed(txn), if (txn.debit) AppTheme.current().text else AppTheme.current().positive) },
        onClick = onClick,
        maxLines = 1,
    )
}

/**
 * Maps each key to the category label of its first transaction in list order; later labels for the
 * same key are ignored.
 */
private fun categoryByKey(txns: List<Txn>): Map<String, String> {
    val result = mutableMapOf<String, String>()
    txns.forEach { if (!result.containsKey(it.key)) result[it.key] = it.categoryLabel }
    return result
}

/**
 * Takes the first three rules with a set next date, in ctx.recurring order; no sorting by date
 * happens here.
 */
private fun comingUp(scope: LazyListScope, ctx: MoneyCtx, catByKey: Map<String, String>) {
    val next = ctx.recurring.filter { it.nextMs > 0 }.take(3)
    if (next.isNotEmpty()) {
        scope.item("next") { ComingUp(ctx, next, catByKey) }
    }
}

/**
 * Adds one lazy item per calendar day, keyed "day-<date>".
 */
internal fun dayGroups(scope: LazyListScope, list: List<Txn>, ctx: MoneyCtx, onOpen: (Txn) -> Unit) {
    val today = ctx.today
    // The account column depends on all transactions, not on the filtered list. It shows whenever
    // more than one non-blank account exists.
    val showAccount = ctx.txns.map { it.account }.filter { it.isNotBlank() }.distinct().size > 1
    // groupBy keeps the order in which keys are first seen. After the descending sort, days come
    // newest first, and rows within each day stay newest first.
    val groups = list.sortedByDescending { it.tsMs }.groupBy { it.date }
    groups.forEach { (day, txns) ->
        scope.item("day-$day") { DayGroupContent(txns, day, today, showAccount, ctx, onOpen)() }
    }
}

/**
 * Short due label. For example, daysUntil -3 gives "Overdue", -1 gives "Due now", 0 gives "Today",
 * 1 gives "Tomorrow", and 5 gives "in 5 days".
 */
internal fun dueShort(recurring: Recurring, nowMs: Long): String {
    val d = recurring.daysUntil(nowMs)
    return when {
        d < -1 -> "Overdue"
        d < 0 -> "Due now"
        d == 0L -> "Today"
        d == 1L -> "Tomorrow"
        else -> "in $d days"
    }
}

/**
 * Longer due text with the period name. nextMs == 0 is tested first, so a rule with no next date
 * shows only its period, even though a date was already formatted.
 */
internal fun dueText(r: Recurring, now: Long): String {
    val days = r.daysUntil(now)
    // The next date is converted in the IST zone, so the calendar day does not depend on the
    // device's time zone.
    val date = Money.shortDate(Instant.ofEpochMilli(r.nextMs).atZone(IST).toLocalDate())
    return when {
        r.nextMs == 0L -> r.periodName
        days < -1 -> "${r.periodName} \u00b7 was due $date"
        days < 0 -> "${r.periodName} \u00b7 due now"
        days == 0L -> "${r.periodName} \u00b7 due today"
        days == 1L -> "${r.periodName} \u00b7 tomorrow"
        else -> "${
            r.periodName
        } \u00b7 $date (in $days days)"
    }
}

// Keeps the month picker at least a touch target tall.
private fun Modifier.heightIn48() = this.then(Modifier.heightIn(min = 48.dp))

/**
 * Adds the month bar only when ctx.nav is present.
 */
private fun monthBar(scope: LazyListScope, ctx: MoneyCtx) {
    ctx.nav?.let { nav -> scope.item("month") { MonthBar(nav) } }
}

/**
 * Rounds to a whole percent: 25 of 200 gives 12.5, which Math.round makes "13%". A whole of zero
 * or less gives "0%" instead of dividing.
 */
internal fun pct(part: Double, whole: Double): String =
    (if (whole > 0.0) Math.round(part / whole * 100) else 0L).toString() + "%"

/**
 * Debits get "-" and everything else "+", placed before the exact rupee amount.
 */
private fun signed(txn: Txn): String = (if (txn.debit) "-" else "+") + Money.rupeesExact(txn.amount)

/**
 * A stale copy takes priority and shows the refresh banner. Otherwise, a last-updated line appears
 * only when fetchedAt > 0, so nothing is shown before the first fetch.
 */
private fun status(scope: LazyListScope, ctx: MoneyCtx) {
    if (ctx.stale) {
        scope.item("stale") {
            drawVariantLabel(
                text = "Showing the last saved copy. Refresh when you are online.",
                modifier = Modifier.padding(horizontal = ScreenDimens.resolveSpacing(), vertical = Spacing.itemGap),
                kind = LabelKind.ACTION,
                trailingText = "Refresh",
                onTrailingClick = ctx.onRefresh,
            )
        }
    } else if (ctx.fetchedAt > 0) {
        scope.item("fresh") {
            showUpdatedStatus(
                updatedAt = ctx.fetchedAt,
                modifier = Modifier.padding(horizontal = Spacing.large + ScreenDimens.resolveSpacing(), vertical = Spacing.itemGap),
                showSpinner = ctx.loading,
            )
        }
    }
}

/** Detail keys look like "kind:id": kind "t" opens a payment, any other kind a party. */
@Composable
fun DetailPane(selected: String, ctx: MoneyCtx, onBack: (() -> Unit)?) {
    // When there is no ':', substringBefore and substringAfter both return the whole string, so
    // "abc" opens PartyDetail with id "abc".
    val kind = selected.substringBefore(':')
    val id = selected.substringAfter(':')
    if (kind == "t") {
        // The id is looked up in all transactions; no match passes null, which shows the not-found
        // screen.
        TxnDetail(ctx.txns.firstOrNull { it.id == id }, ctx, onBack)
    } else {
        PartyDetail(id, ctx, onBack)
    }
}

/** Bottom sheet listing months with each one's spent and received totals. */
@Composable
internal fun MonthSheet(
    txns: List<Txn>,
    months: List<YearMonth>,
    current: YearMonth,
    onDismiss: () -> Unit,
    onPick: (YearMonth) -> Unit,
) {
    // Stats for every listed month are computed once per change of txns or months, not once per
    // row.
    val stats = remember(txns, months) {
        months.associateWith { Ledger.stats(txns, it) }
    }
    ScreenSizeSection(onDismiss) {
        ComposeHelpers.renderMonthPicker(Modifier, null, onDismiss, showClear = false)
        // The list is capped at 520 dp and scrolls inside that height.
        Column(Modifier.heightIn(max = 520.dp).verticalScroll(rememberScrollState())) {
            StyledCard(Modifier.padding(vertical = Spacing.medium)) {
                months.forEach { ym: YearMonth ->
                    val s = stats[ym]
                    val title = Money.monthLabel(ym)
                    // A month with no stats entry or a zero count shows "Nothing yet" instead of
                    // zero totals.
                    val summary = if (s == null || s.count == 0) {
                        "Nothing yet"
                    } else {
                        "Spent ${Money.rupees(s.spent)}, received ${Money.rupees(s.received)}"
                    }
                    showCacheChip(
                        title = title,
                        subtitle = summary,
                        trailing = if (ym == current) ({ showLabelBadge(AppIcons.check, null, tint = AppTheme.current().accent) }) else null,
                        onClick = { onPick(ym) },
                        maxLines = 2,
                    )
                }
            }
        }
    }
}

/** Opens the person in the Keel People app. Returns false when it couldn't be launched. */
fun openPerson(ctx: Context, id: String): Boolean =
    runCatching {
        // The id is percent-encoded before it is appended, so characters such as "/" or "?" stay
        // inside the path segment.
        val uri = Uri.parse("keelpeople://person/" + Uri.encode(id))
        // setPackage limits the intent to one target app. FLAG_ACTIVITY_NEW_TASK allows starting
        // it from a Context that is not an Activity.
        ctx.startActivity(
            Intent(Intent.ACTION_VIEW, uri)
                .setPackage("fun.example.keelpeople")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
        // Any exception thrown while parsing or starting, such as ActivityNotFoundException, is
        // caught by runCatching and returns false.
        true
    }.getOrDefault(false)
