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
import app.ui.Freshness
import app.ui.Glyph
import app.ui.Glyphs
import app.ui.IconAction
import app.ui.IconSize
import app.ui.ItemGap
import app.ui.LocalSnack
import app.ui.MoneyOverview
import app.ui.Note
import app.ui.NumberBadgeCard
import app.ui.PayRow
import app.ui.PillShape
import app.ui.RateLimitNotice
import app.ui.RowInset
import app.ui.SectionGap
import app.ui.TileIcon
import app.ui.Tone
import app.ui.pageGutter
import app.ui.palette
import app.ui.renderCard
import app.ui.tabularNums
import app.ui.tappable
import app.ui.typeScale
import `fun`.harshit.keelmoney.data.IST
import `fun`.harshit.keelmoney.data.Ledger
import `fun`.harshit.keelmoney.data.Money
import `fun`.harshit.keelmoney.data.Recurring
import `fun`.harshit.keelmoney.data.Txn
import java.time.Instant
import java.time.YearMonth

@Composable
fun ActivityTab(ctx: MoneyCtx, padding: PaddingValues = PaddingValues()) {
    var search by rememberSaveable { mutableStateOf("") }
    var accountFilter by rememberSaveable { mutableStateOf("all") }
    var categoryFilter by rememberSaveable { mutableStateOf("All categories") }
    var statusFilter by rememberSaveable { mutableStateOf("All accounts") }
    val categories = remember(ctx.monthTxns) {
        listOf("All categories") + ctx.monthTxns.map { it.categoryLabel }.distinct().sorted()
    }
    val accounts = remember(ctx.monthTxns) {
        listOf("All accounts") + ctx.monthTxns.map { it.account }.filter { it.isNotBlank() }
            .distinct().sorted()
    }
    val filtered = remember(
        ctx.monthTxns, search, accountFilter, categoryFilter, statusFilter
    ) {
        Ledger.search(ctx.monthTxns, search).filter {
            // "out" keeps debits and "in" keeps everything else. statusFilter matches it.account,
            // not a status.
            val ac = accountFilter == "all" || (accountFilter == "out") == it.debit
            val c = categoryFilter == "All categories" || it.categoryLabel == categoryFilter
            val s = statusFilter == "All accounts" || it.account == statusFilter
            ac && c && s
        }
    }
    val gutter = pageGutter()
    PageList(padding) {
        status(this, ctx)
        monthBar(this, ctx)
        item("search") {
            OutlinedTextField(
                value = search,
                onValueChange = { search = it },
                modifier = Modifier.fillMaxWidth().padding(horizontal = gutter),
                placeholder = { Text("Merchant, amount, account, note") },
                singleLine = true,
                trailingIcon = if (search.isNotEmpty()) {
                    {
                        TextButton(onClick = { search = "" }) { Text("Clear") }
                    }
                } else null,
            )
        }
        item("chips") {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = gutter),
                horizontalArrangement = Arrangement.spacedBy(ItemGap),
            ) {
                FilterChip(
                    selected = accountFilter != "all",
                    onClick = {
                        accountFilter = when (accountFilter) { "all" -> "out"; "out" -> "in"; else -> "all" }
                    },
                    label = { Text(when (accountFilter) { "out" -> "Sent"; "in" -> "Received"; else -> "All" }) },
                )
                FilterChip(
                    selected = categoryFilter != "All categories",
                    onClick = {
                        val pos = categories.indexOf(categoryFilter)
                        categoryFilter = categories[(pos + 1) % categories.size]
                    },
                    label = { Text(categoryFilter, maxLines = 1) },
                )
                FilterChip(
                    selected = statusFilter != "All accounts",
                    onClick = {
                        val pos = accounts.indexOf(statusFilter)
                        statusFilter = accounts[(pos + 1) % accounts.size]
                    },
                    label = { Text(statusFilter, maxLines = 1) },
                )
            }
        }
        // The message tells an empty month apart from filters that matched nothing.
        if (filtered.isEmpty()) {
            item("empty") {
                Text(
                    if (ctx.monthTxns.isEmpty()) "No activity this month" else "No matching activity",
                    Modifier.fillMaxWidth().padding(SectionGap),
                    color = palette().muted,
                )
            }
        } else {
            item("count") {
                Text(
                    if (filtered.size == 1) "1 transaction" else "${filtered.size} transactions",
                    Modifier.padding(horizontal = gutter),
                    color = palette().muted,
                    style = typeScale().label,
                )
            }
            // The "t:" prefix marks a transaction selection, and PeopleTab uses "p:" for a payee.
            dayGroups(this, filtered, ctx) { txn -> ctx.select("t:" + txn.id) }
        }
    }
}

@Composable
private fun Amount(text: String, color: Color = palette().text) {
    // Tabular digits and no wrapping keep amounts aligned and on one line.
    Text(
        text,
        color = color,
        softWrap = false,
        maxLines = 1,
        style = typeScale().amount.merge(tabularNums()),
    )
}

@Composable
private fun Caption(text: String, modifier: Modifier = Modifier) {
    val gutter = pageGutter()
    // The heading semantics let screen readers jump between day and section captions.
    Text(
        text,
        modifier.fillMaxWidth()
            .padding(horizontal = RowInset + gutter)
            .padding(bottom = SectionGap)
            .semantics { heading() },
        color = palette().muted,
        style = typeScale().caption,
    )
}

@Composable
internal fun ComingUp(ctx: MoneyCtx, next: List<Recurring>, catByKey: Map<String, String>) {
    NumberBadgeCard(modifier = Modifier.padding(vertical = SectionGap), eyebrow = "Coming up") {
        // now is read once so every row is measured against the same instant.
        val now = System.currentTimeMillis()
        next.forEach { r ->
            PayRow(
                title = r.title,
                supporting = dueShort(r, now),
                leading = { CategoryTile(catByKey[r.key] ?: "Others") },
                trailing = { Amount(Money.rupees(r.monthly)) },
            )
        }
    }
}

@Composable
fun MonthBar(nav: MonthNav, modifier: Modifier = Modifier) {
    Row(
        modifier.fillMaxWidth().padding(horizontal = pageGutter(), vertical = ItemGap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconAction(
            onClick = { nav.onPick(nav.ym.minusMonths(1)) },
            contentDescription = "Previous month",
            tint = palette().icon,
            icon = Glyphs.Previous.image,
        )
        Row(
            Modifier.weight(1f).heightIn48().tappable(onClick = nav.onOpen, shape = PillShape, label = "Choose month"),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                Money.monthLabel(nav.ym),
                color = palette().text,
                maxLines = 1,
                style = typeScale().title,
            )
            // The glyph has no description because the row already carries the "Choose month"
            // label.
            Glyph(Glyphs.Expand.image, null, Modifier.padding(start = ItemGap), palette().muted, IconSize)
        }
        IconAction(
            onClick = { nav.onPick(nav.ym.plusMonths(1)) },
            contentDescription = "Next month",
            enabled = nav.ym < nav.now,
            tint = palette().icon,
            icon = Glyphs.Next.image,
        )
    }
}

@Composable
fun OverviewCharts(ctx: MoneyCtx) {
    // Categories come from all transactions, not just this month's, so a rule whose payee has no
    // activity this month still gets a tile.
    val catByKey = remember(ctx.txns) { categoryByKey(ctx.txns) }
    MoneyOverview(Money.monthLabel(ctx.ym), scrollable = false) { padding ->
        PageList(padding) {
            item("trend") { TrendBlock(ctx) }
            comingUp(this, ctx, catByKey)
        }
    }
}

@Composable
fun OverviewTab(ctx: MoneyCtx, padding: PaddingValues = PaddingValues(), compact: Boolean = false) {
    val s = ctx.stats
    val catByKey = remember(ctx.txns) { categoryByKey(ctx.txns) }
    PageList(padding) {
        status(this, ctx)
        monthBar(this, ctx)
        item("hero") { SpentHero(ctx) }
        item("tiles") {
            TileGrid(
                listOf(
                    Tile(label = "Spent", value = Money.rupees(s.spent)),
                    Tile(
                        label = "Daily average",
                        value = Money.rupees(if (s.daily.isEmpty()) 0.0 else s.spent / s.daily.size),
                    ),
                )
            )
        }
        if (!compact) {
            item("trend") { TrendBlock(ctx) }
        }
        item("cats") { CategoryBreakdown(s) }
        item("merch") { MerchantList(s, ctx, catByKey) }
        if (!compact) {
            comingUp(this, ctx, catByKey)
        }
    }
}

// The list starts below the scaffold's top bar and leaves room for the bottom bar.
@Composable
internal fun PageList(padding: PaddingValues, content: LazyListScope.() -> Unit) {
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(
            top = ItemGap + padding.calculateTopPadding(),
            bottom = palette().insets.bottom,
        ),
        content = content,
    )
}

@Composable
fun PartyDetail(key: String, ctx: MoneyCtx, back: (() -> Unit)?) {
    val context = LocalContext.current
    val snack = LocalSnack.current
    val list = remember(key, ctx.txns) {
        // Duplicate ids are dropped and the newest payment comes first. The row item keys below
        // rely on ids being unique.
        ctx.txns.filter { it.key == key }.distinctBy { it.id }.sortedByDescending { it.tsMs }
    }
    // list holds only this key, so Ledger.parties yields at most one party.
    val party = remember(list) { Ledger.parties(list).firstOrNull() }
    val recurring = ctx.recurring.firstOrNull { it.key == key }
    // Fallback order for the label: party label, then the newest transaction's title, then
    // "Payee".
    val label = party?.label ?: list.firstOrNull()?.title ?: "Payee"
    MoneyOverview(label, onBack = back, backLabel = if (back != null) "Back" else null, scrollable = false) { padding ->
        PageList(padding) {
            item("head") {
                Column(
                    Modifier.fillMaxWidth().padding(horizontal = SectionGap),
                    verticalArrangement = Arrangement.spacedBy(ItemGap),
                ) {
                    if (party != null) {
                        Text(
                            "Paid ${Money.rupees(party.paid)} \u00b7 Received ${Money.rupees(party.received)}",
                            color = palette().muted,
                            style = typeScale().note,
                        )
                    }
                    if (recurring != null) {
                        Text(
                            dueText(recurring, System.currentTimeMillis()),
                            color = palette().muted,
                            style = typeScale().note,
                        )
                    }
                    TextButton(onClick = {
                        context.getSystemService(ClipboardManager::class.java)
                            ?.setPrimaryClip(ClipData.newPlainText("Payee", party?.label ?: list.firstOrNull()?.title.orEmpty()))
                        snack.show("Copied")
                    }) { Text("Copy name") }
                }
            }
            list.forEach { txn ->
                item("t:${txn.id}") {
                    TxnRow(txn, showAccount = true, onClick = { ctx.select("t:" + txn.id) })
                }
            }
        }
    }
}

@Composable
fun PeopleTab(ctx: MoneyCtx, padding: PaddingValues = PaddingValues()) {
    var query by rememberSaveable { mutableStateOf("") }
    var mode by rememberSaveable { mutableStateOf("all") }
    // Payees are built from the selected month only.
    val parties = remember(ctx.monthTxns) { Ledger.parties(ctx.monthTxns) }
    val list = remember(parties, query, mode) {
        parties.filter {
            (query.isBlank() || it.label.contains(query.trim(), ignoreCase = true)) &&
                (mode == "all" || mode == "paid" && it.paid > 0.0 || mode == "got" && it.received > 0.0)
        }.sortedByDescending { p ->
            when (mode) {
                "got" -> p.received; "paid" -> p.paid; else -> p.volume
            }
        }.distinctBy { it.key }
    }
    val gutter = pageGutter()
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
                horizontalArrangement = Arrangement.spacedBy(ItemGap),
            ) {
                FilterChip(selected = mode == "all", onClick = { mode = "all" }, label = { Text("Most active") })
                FilterChip(selected = mode == "paid", onClick = { mode = "paid" }, label = { Text("Paid") })
                FilterChip(selected = mode == "got", onClick = { mode = "got" }, label = { Text("Received") })
            }
        }
        if (list.isEmpty()) {
            item("empty") {
                Text(
                    if (ctx.monthTxns.isEmpty()) "No payees this month" else "No matching payees",
                    Modifier.fillMaxWidth().padding(SectionGap),
                    color = palette().muted,
                )
            }
        } else {
            item("people") {
                Column(Modifier.fillMaxWidth()) {
                    list.forEach { p ->
                        PayRow(
                            title = p.label,
                            supporting = "Paid ${Money.rupees(p.paid)} \u00b7 Received ${Money.rupees(p.received)}",
                            onClick = { ctx.select("p:" + p.key) },
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun RecurringTab(ctx: MoneyCtx, padding: PaddingValues = PaddingValues()) {
    // Only one rule per key is kept, the first in ctx.recurring. The count and the monthly sum
    // below are taken over these deduplicated rules.
    val rules = remember(ctx.recurring) { ctx.recurring.distinctBy { it.key } }
    val c = remember(ctx.txns) { categoryByKey(ctx.txns) }
    if (rules.isEmpty()) {
        PageList(padding) {
            status(this, ctx)
            item("empty") {
                Text(
                    "Nothing recurring yet",
                    Modifier.fillMaxWidth().padding(SectionGap),
                    color = palette().muted,
                )
            }
        }
        return
    }
    val monthly = rules.sumOf { it.monthly }
    PageList(padding) {
        status(this, ctx)
        item("sum") {
            Caption("${rules.size} recurring \u00b7 ${Money.rupees(monthly)} a month")
        }
        item("list") {
            Column(Modifier.fillMaxWidth()) {
                val now = System.currentTimeMillis()
                rules.forEach { r ->
                    PayRow(
                        title = r.title,
                        supporting = dueText(r, now),
                        leading = { CategoryTile(c[r.key] ?: "Others") },
                        trailing = { Amount(Money.rupees(r.monthly)) },
                    )
                }
            }
        }
    }
}

@Composable
internal fun SpentHero(ctx: MoneyCtx, modifier: Modifier = Modifier) {
    val cmp = ctx.compare
    val prevName = Money.monthName(ctx.ym.minusMonths(1))
    // The order of these branches matters. The diff branches are reached only when the previous
    // month is above zero, so a first month never shows an arrow.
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
    val a11y = "Spent in ${
        Money.monthName(ctx.ym)
    }, ${
        Money.rupees(ctx.stats.spent)
    }. $headline"
    renderCard(onClick = null, description = a11y, modifier = modifier.fillMaxWidth()) {
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(ItemGap)) {
            Text(
                "Spent in " + Money.monthName(ctx.ym),
                color = palette().muted,
                maxLines = 1,
                style = typeScale().label,
            )
            Text(
                Money.rupees(ctx.stats.spent),
                color = palette().text,
                softWrap = false,
                maxLines = 1,
                style = typeScale().hero.merge(tabularNums()),
            )
            Text(
                headline,
                color = if (cmp.diff > 0 && cmp.previous > 0) palette().negative
                else if (cmp.diff < 0) palette().positive else palette().muted,
                style = typeScale().note,
            )
        }
    }
}

@Composable
private fun StatTile(tile: Tile, modifier: Modifier = Modifier) {
    renderCard(
        onClick = null,
        description = listOfNotNull(tile.label, tile.value, tile.sub).joinToString(", "),
        modifier = modifier,
    ) {
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(SectionGap)) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(SectionGap),
            ) {
                TileIcon(tile.icon, tint = tile.color)
                Text(
                    tile.label,
                    color = palette().muted,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = typeScale().label,
                )
            }
            Text(
                tile.value,
                color = tile.valueColor,
                softWrap = false,
                maxLines = 1,
                style = typeScale().tileValue.merge(tabularNums()),
            )
            tile.sub?.let { sub ->
                Text(
                    sub,
                    color = palette().muted,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = typeScale().note,
                )
            }
        }
    }
}

// Three tiles a row on wide screens, two otherwise; short rows are padded with spacers.
@Composable
internal fun TileGrid(tiles: List<Tile>, modifier: Modifier = Modifier) {
    BoxWithConstraints(modifier.fillMaxWidth()) {
        // At 420dp and wider, three tiles fit in a row.
        val columns = if (maxWidth >= 420.dp) 3 else 2
        Column(verticalArrangement = Arrangement.spacedBy(SectionGap)) {
            tiles.chunked(columns).forEach { chunk ->
                Row(
                    Modifier.fillMaxWidth().height(IntrinsicSize.Max),
                    horizontalArrangement = Arrangement.spacedBy(SectionGap),
                ) {
                    chunk.forEach { tile ->
                        StatTile(tile, Modifier.weight(1f).fillMaxHeight())
                    }
                    // For example, five tiles in three columns make rows of 3 and 2, and the
                    // second row gets one spacer so its tiles keep a third of the width.
                    repeat(columns - chunk.size) { Spacer(Modifier.weight(1f)) }
                }
            }
        }
    }
}

@Composable
fun TrendBlock(ctx: MoneyCtx) {
    val s = ctx.stats
    // The current month plots only the days up to today, for example the first 14 entries on the
    // 14th. Past months plot every entry. totalDays still spans the whole month so the axis keeps
    // its width.
    val upto = if (YearMonth.from(ctx.today) == ctx.ym) ctx.today.dayOfMonth else s.daily.size
    // On ties, maxByOrNull keeps the earliest day. The index is zero-based, so it is shown as
    // index + 1.
    val peak = s.daily.withIndex().maxByOrNull { it.value }
    Column(Modifier.fillMaxWidth().padding(vertical = SectionGap)) {
        Caption("Day by day")
        renderCard(
            onClick = null,
            description = "Spending each day in " + Money.monthName(ctx.ym),
            modifier = Modifier.padding(horizontal = pageGutter()).fillMaxWidth(),
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(SectionGap)) {
                val daily = s.daily.take(upto).map { it.toFloat() }
                val compare = ctx.prev.daily.map { it.toFloat() }
                val totalDays = s.daily.size
                TrendChart(
                    daily,
                    compare,
                    totalDays,
                    description = "Daily spending in " + Money.monthName(ctx.ym),
                )
                Text(
                    if (ctx.prev.spent > 0) "Solid line is ${
                        Money.monthName(ctx.ym)
                    }, dashed is ${
                        Money.monthName(ctx.ym.minusMonths(1))
                    }." else "Your spending each day this month.",
                    color = palette().muted,
                    style = typeScale().note,
                )
            }
        }
        // The note is skipped for an empty month and for a month whose largest day is zero.
        if (peak != null && peak.value > 0) {
            Note(
                "Biggest day: ${peak.index + 1} ${Money.monthShort(ctx.ym)}, ${
                    Money.rupees(peak.value)
                }",
                Modifier.padding(horizontal = pageGutter()),
            )
        }
    }
}

@Composable
fun TxnDetail(txn: Txn?, ctx: MoneyCtx, back: (() -> Unit)?) {
    // A missing transaction gets its own screen and returns early, so the code below can treat txn
    // as non-null.
    if (txn == null) {
        MoneyOverview("Payment", onBack = back, scrollable = false) { padding ->
            Text(
                "Payment not found",
                Modifier.padding(padding).padding(SectionGap),
                color = palette().muted,
            )
        }
        return
    }
    val context = LocalContext.current
    val snack = LocalSnack.current
    MoneyOverview(
        txn.title,
        onBack = back,
        backLabel = if (back != null) "Back" else null,
        scrollable = false,
    ) { padding ->
        PageList(padding) {
            item("amt") {
                Column(Modifier.fillMaxWidth().padding(SectionGap)) {
                    Amount(signed(txn), if (txn.debit) palette().text else palette().positive)
                    Text(Money.timeOf(txn.tsMs), color = palette().muted, style = typeScale().label)
                }
            }
            item("facts") {
                Column(
                    Modifier.fillMaxWidth().padding(horizontal = SectionGap),
                    verticalArrangement = Arrangement.spacedBy(ItemGap),
                ) {
                    Text("Category: ${txn.categoryLabel}", style = typeScale().note)
                    if (txn.account.isNotBlank()) {
                        Text("Account: ${txn.account}", style = typeScale().note)
                    }
                    Text("Status: ${txn.status}", style = typeScale().note)
                }
            }
            item("acts") {
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = SectionGap),
                    horizontalArrangement = Arrangement.spacedBy(ItemGap),
                ) {
                    TextButton(onClick = {
                        context.getSystemService(ClipboardManager::class.java)
                            ?.setPrimaryClip(ClipData.newPlainText("Payment", txn.id.toString()))
                        snack.show("Copied")
                    }) { Text("Copy reference") }
                }
            }
        }
    }
}

@Composable
fun TxnRow(
    txn: Txn,
    modifier: Modifier = Modifier,
    showAccount: Boolean = false,
    selected: Boolean = false,
    onClick: (() -> Unit)? = null,
) {
    // An own transfer takes precedence over any status. Because status is non-null for it too, own
    // transfers are dimmed along with failed payments. A non-"success" status is shown with its
    // first letter capitalised.
    val status = if (txn.ownTransfer) {
        "Own transfer"
    } else if (txn.status != "success") {
        txn.status.replaceFirstChar { it.uppercase() }
    } else {
        null
    }
    // Blank account names are dropped so no empty segment is joined in.
    val account = if (showAccount) txn.account.takeIf { it.isNotBlank() } else null
    val supporting = listOfNotNull(status, txn.categoryLabel, Money.timeOf(txn.tsMs), account)
        .joinToString(" \u00b7 ")
    // Rows whose payment did not go through are dimmed.
    val rowModifier = if (status != null) modifier.alpha(0.6f) else modifier
    PayRow(
        title = txn.title,
        modifier = if (selected) rowModifier.background(palette().selected) else rowModifier,
        supporting = supporting,
        leading = { CategoryTile(txn.categoryLabel) },
        trailing = { Amount(signed(txn), if (txn.debit) palette().text else palette().positive) },
        onClick = onClick,
        maxLines = 1,
    )
}

private fun categoryByKey(txns: List<Txn>): Map<String, String> {
    val result = mutableMapOf<String, String>()
    // The first transaction seen for a key sets its category, so the order of txns decides
    // conflicts.
    txns.forEach { if (!result.containsKey(it.key)) result[it.key] = it.categoryLabel }
    return result
}

private fun comingUp(scope: LazyListScope, ctx: MoneyCtx, catByKey: Map<String, String>) {
    // Rules without a next date (nextMs 0 or below) are left out. The first three are taken in
    // ctx.recurring order, with no sorting by date here.
    val next = ctx.recurring.filter { it.nextMs > 0 }.take(3)
    if (next.isNotEmpty()) {
        scope.item("next") { ComingUp(ctx, next, catByKey) }
    }
}

internal fun dayGroups(scope: LazyListScope, list: List<Txn>, ctx: MoneyCtx, onOpen: (Txn) -> Unit) {
    val today = ctx.today
    // This is counted over every transaction, not the filtered list. Account names show on rows
    // only when the ledger has more than one non-blank account, even if the current filter leaves
    // one.
    val most = ctx.txns.map { it.account }.filter { it.isNotBlank() }.distinct().size > 1
    // Sorting before groupBy matters. groupBy keeps first-appearance order, so days come out
    // newest first and rows stay newest first within each day.
    val groups = list.sortedByDescending { it.tsMs }.groupBy { it.date }
    groups.forEach { (day, txns) ->
        scope.item("day-$day") {
            Column(Modifier.fillMaxWidth()) {
                Caption(
                    if (day == today) "Today"
                    else if (day == today.minusDays(1)) "Yesterday"
                    else Money.shortDate(day)
                )
                txns.forEach { txn ->
                    TxnRow(txn, showAccount = most, onClick = { onOpen(txn) })
                }
            }
        }
    }
}

internal fun dueShort(recurring: Recurring, nowMs: Long): String {
    val d = recurring.daysUntil(nowMs)
    return when {
        // d is a Long. For example, -2 gives "Overdue", -1 gives "Due now", and 5 gives "in 5
        // days".
        d < -1 -> "Overdue"
        d < 0 -> "Due now"
        d == 0L -> "Today"
        d == 1L -> "Tomorrow"
        else -> "in $d days"
    }
}

internal fun dueText(r: Recurring, now: Long): String {
    val days = r.daysUntil(now)
    val date = Money.shortDate(Instant.ofEpochMilli(r.nextMs).atZone(IST).toLocalDate())
    return when {
        // The date above is built even when nextMs is 0. This branch comes first so such a rule
        // shows only its period name.
        r.nextMs == 0L -> r.periodName
        // These thresholds are the same as dueShort's: below -1 is overdue, and -1 counts as due
        // now.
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

private fun monthBar(scope: LazyListScope, ctx: MoneyCtx) {
    // Without nav there is no month bar at all.
    ctx.nav?.let { nav -> scope.item("month") { MonthBar(nav) } }
}

/**
 * For example, pct(1.0, 3.0) gives "33%". A whole of zero or below gives "0%" instead of dividing.
 */
internal fun pct(part: Double, whole: Double): String =
    (if (whole > 0.0) Math.round(part / whole * 100) else 0L).toString() + "%"

/**
 * The sign comes from debit alone, and the amount is formatted exactly rather than rounded.
 */
private fun signed(txn: Txn): String = (if (txn.debit) "-" else "+") + Money.rupeesExact(txn.amount)

private fun status(scope: LazyListScope, ctx: MoneyCtx) {
    // The stale notice takes precedence. The freshness line shows only once a fetch time exists,
    // and fetchedAt of 0 shows neither.
    if (ctx.stale) {
        scope.item("stale") {
            RateLimitNotice(
                message = "Showing the last saved copy. Refresh when you are online.",
                modifier = Modifier.padding(horizontal = pageGutter(), vertical = ItemGap),
                tone = Tone.Warning,
                actionLabel = "Refresh",
                onAction = ctx.onRefresh,
            )
        }
    } else if (ctx.fetchedAt > 0) {
        scope.item("fresh") {
            Freshness(
                updatedAt = ctx.fetchedAt,
                modifier = Modifier.padding(horizontal = RowInset + pageGutter(), vertical = ItemGap),
                syncing = ctx.loading,
            )
        }
    }
}
