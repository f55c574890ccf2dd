/*
 * Renders the crypto perpetuals panel from a list of PerpRow values. It first derives up/down
 * breadth, average funding and total quote volume, then draws the summary, the market context
 * widgets, tiles for the majors, four five-row leaderboards, and either a heat map or a sortable
 * list. The sort and view choices live in MutableState owned by the caller, so picking a chip
 * writes back there and the next recomposition redraws from it. Only the funding explainer toggle
 * is kept locally. Taps on leaderboard and list rows call onOpen with the symbol plus "USDT".
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.ui.AppShapes.medium as cornerMedium
import app.ui.AppShapes.small as cornerSmall
import app.ui.AppTheme
import app.ui.AppTheme.ClickableCard as Panel
import app.ui.AppTheme.EmptyState as appearAt
import app.ui.AppTheme.pressable
import app.ui.ComposeHelpers.KeyValueList
import app.ui.ComposeHelpers.labelText as ToggleLink
import app.ui.Dimens.rowMinHeight
import app.ui.HintLabel as BodyText
import app.ui.OptionList
import app.ui.Spacing
import app.ui.Spacing.extraSmall as spaceXs
import app.ui.Spacing.large as spaceLg
import app.ui.Spacing.medium as spaceMd
import app.ui.Spacing.sectionPadding as spaceXl
import app.ui.TextLabel
import `fun`.harshit.keelmoney.markets.data.PerpRow
import kotlin.math.abs
import kotlin.math.sqrt

// The theme reads of this body, on the one theme model.
private val appTheme get() = AppTheme.current()
/**
 * These getters call AppTheme.current() on every access rather than caching a value.
 */
private val faintText get() = AppTheme.current().textDisabled
private val barHeight get() = Spacing.barHeight()
private fun Modifier.appear() = appearAt(0)

/** The segmented chips over (key, label) [entries]; [chosen] and [onPick] take keys. */
@Composable
private fun OptionChipGroup(entries: List<Pair<String, String>>, chosen: String, onPick: (String) -> Unit, modifier: Modifier) =
	OptionList(entries, chosen, onPick, modifier)

/**
 * Body of the crypto panel: market regime, funding, volume and crowding,
 * market-level context (Fear & Greed, the liquidations feed), then either
 * a heat map or a sortable row list.
 */
@Composable
fun CryptoPanelContent(
	rows: List<PerpRow>,
	sort: MutableState<String>,
	view: MutableState<String>,
	onOpen: (String) -> Unit
) {
	// A flat coin (change24 exactly 0) counts as up.
	val upCount = rows.count { r: PerpRow -> r.change24 >= 0 }
	// Integer division truncates: 13 up of 20 gives 65, which is "Risk on", while 12 of 20 gives
	// 60, which is "Mixed". An empty list falls back to 50, which is also "Mixed".
	val upPct = if (rows.isNotEmpty()) upCount * 100 / rows.size else 50
	// On an empty list average() yields NaN, which is why the funding line below prints a dash
	// when there are no rows.
	val avgFund = rows.map { r: PerpRow -> r.fundingPct }.average()
	// The quote volume is scaled to billions for display; a total of 2.35e9 prints as "$2.4B".
	val volB = rows.sumOf { r: PerpRow -> r.quoteVol } / 1e9
	val regime = when {
		upPct >= 65 -> "Risk on"
		upPct <= 35 -> "Risk off"
		else -> "Mixed"
	}
	Column(
		modifier = Modifier.padding(top = spaceLg).appear(),
		verticalArrangement = Arrangement.spacedBy(spaceMd)
	) {
		Row(verticalAlignment = Alignment.CenterVertically) {
			Text(
				text = regime,
				modifier = Modifier.weight(1f),
				color = if (upPct >= 65) gainC else if (upPct <= 35) lossC else appTheme.text,
				style = appTheme.typography.title
			)
			Text(
				text = "$upCount up \u00b7 ${rows.size - upCount} down",
				color = appTheme.muted,
				style = appTheme.typography.body.merge(Kit.tabular)
			)
		}
		// Up/down breadth bar
		Row(Modifier.fillMaxWidth().height(barHeight).clip(cornerMedium)) {
			// Compose rejects a zero weight, so each side is floored at 1. With 10 up and 0 down
			// the bar still splits 10:1 instead of failing.
			Box(Modifier.weight(maxOf(upCount, 1).toFloat()).fillMaxHeight().background(gainC))
			Box(Modifier.weight(maxOf(rows.size - upCount, 1).toFloat()).fillMaxHeight().background(lossC))
		}
		KeyValueList(
			items = listOf(
				"Average funding / 8 h" to if (rows.isNotEmpty()) "%+.4f%%".format(avgFund) else "\u2014",
				"24 h volume" to "$%.1fB".format(volB),
				"Perpetuals" to "${rows.size}"
			),
			panelWidth = 3
		)
	}
	FearGreedBar()
	LiquidationsFeed()

	// The match is on the bare symbol, and the tiles follow the order of rows.
	val majors =
		rows.filter { r: PerpRow -> r.symbol == "BTC" || r.symbol == "ETH" }
	if (majors.isNotEmpty()) {
		Row(
			Modifier.fillMaxWidth().padding(top = spaceLg),
			horizontalArrangement = Arrangement.spacedBy(spaceMd)
		) {
			majors.forEach { r: PerpRow ->
				HeatTile(r, Modifier.weight(1f).height(96.dp), onOpen)
			}
		}
	}

	// The boards only rank the first 40 rows. With fewer than 10 rows, the same coin can appear in
	// both the gainers and the losers board.
	val ranked = rows.take(40)
	val boards = listOf(
		"Top gainers" to ranked.sortedByDescending { it.change24 }.take(5),
		"Top losers" to ranked.sortedBy { it.change24 }.take(5),
		"Crowded longs (high funding)" to ranked.sortedByDescending { it.fundingPct }.take(5),
		"Crowded shorts (low funding)" to ranked.sortedBy { it.fundingPct }.take(5)
	)
	boards.forEach { (title, list) ->
		TextLabel(text = title, modifier = Modifier.padding(top = spaceLg, bottom = spaceXs))
		Panel {
			list.forEach { r ->
				Row(
					Modifier.fillMaxWidth().heightIn(min = rowMinHeight)
						.pressable(onClick = { onOpen(r.symbol + "USDT") }, shape = cornerSmall),
					verticalAlignment = Alignment.CenterVertically
				) {
					Text(text = r.symbol, modifier = Modifier.weight(1f), style = appTheme.typography.label)
					// The value column is chosen by the title text. The two funding boards contain
					// "funding" and show the funding rate, the others show the 24 h change, so
					// renaming a title changes what is shown.
					if (title.contains("funding")) {
						Text(
							text = "%+.3f%%".format(r.fundingPct),
							color = fundingColor(r.fundingPct),
							style = appTheme.typography.caption.merge(Kit.tabular)
						)
					} else {
						Text(
							text = pct(r.change24),
							color = if (r.change24 >= 0) gainC else lossC,
							style = appTheme.typography.caption.merge(Kit.tabular)
						)
					}
				}
			}
		}
	}

	OptionChipGroup(
		entries = listOf("heat" to "Heatmap", "list" to "List"),
		chosen = view.value,
		onPick = { view.value = it },
		modifier = Modifier.padding(top = spaceXl)
	)
	// Any view value other than "heat" shows the list.
	if (view.value == "heat") {
		val hm = rows.take(20)
		// Tiles per heat map row, and each row's height in dp
		val tiers = listOf(1, 2, 3, 4, 5, 5)
		val heights = listOf(100, 88, 80, 72, 68, 68)
		Column(
			Modifier.padding(top = spaceMd),
			verticalArrangement = Arrangement.spacedBy(spaceXs)
		) {
			// dr is the running offset into hm. With 7 rows the tiers hold 1, 2 and 3 tiles, then
			// 1 tile in the fourth row.
			var dr = 0
			tiers.forEachIndexed { i, ct ->
				val tier = hm.drop(dr).take(ct)
				dr += ct
				// Once the rows run out, the remaining tiers are empty and emit no Row.
				if (tier.isNotEmpty()) {
					Row(
						Modifier.fillMaxWidth().height(heights[i].dp),
						horizontalArrangement = Arrangement.spacedBy(spaceXs)
					) {
						tier.forEach { r ->
							HeatTile(
								r,
								Modifier.weight(safeWeight(sqrt(r.quoteVol).toFloat())).fillMaxHeight(),
								onOpen
							)
						}
					}
				}
			}
		}
	} else {
		Panel(modifier = Modifier.padding(top = spaceXs)) {
			OptionChipGroup(
				entries = listOf(
					"vol" to "Volume",
					"up" to "24 h up",
					"dn" to "24 h down",
					"fhi" to "Funding high",
					"flo" to "Funding low",
					"basis" to "Basis"
				),
				chosen = sort.value,
				onPick = { sort.value = it },
				modifier = Modifier
			)
		}
		// "vol" and an unknown sort value leave the rows in the order received (the server's, by
		// volume); "basis" ranks the largest basis either way first.
		val s = when (sort.value) {
			"up" -> rows.sortedByDescending { it.change24 }
			"dn" -> rows.sortedBy { it.change24 }
			"fhi" -> rows.sortedByDescending { it.fundingPct }
			"flo" -> rows.sortedBy { it.fundingPct }
			"basis" -> rows.sortedByDescending { abs(it.basisPct) }
			else -> rows
		}
		// The header weights 1, 1.3, 1.1 and 1.1 match the row cells below, so the columns line
		// up.
		Row(Modifier.fillMaxWidth().padding(top = spaceMd)) {
			Text(text = "Coin", modifier = Modifier.weight(1f), color = faintText, style = appTheme.typography.caption)
			Text(text = "Price", modifier = Modifier.weight(1.3f), color = faintText, style = appTheme.typography.caption)
			Text(text = "24 h", modifier = Modifier.weight(1.1f), color = faintText, style = appTheme.typography.caption)
			Text(text = "Funding", modifier = Modifier.weight(1.1f), color = faintText, style = appTheme.typography.caption)
		}
		s.take(40).forEach { r ->
			key(r.symbol) {
				Row(
					Modifier.fillMaxWidth().heightIn(min = rowMinHeight)
						.pressable(onClick = { onOpen(r.symbol + "USDT") }, shape = cornerSmall),
					verticalAlignment = Alignment.CenterVertically
				) {
					Text(
						text = r.symbol,
						modifier = Modifier.weight(1f),
						maxLines = 2,
						style = appTheme.typography.label
					)
					Text(
						text = priceShort(r.price),
						modifier = Modifier.weight(1.3f),
						maxLines = 1,
						style = appTheme.typography.body.merge(Kit.tabular)
					)
					// The outer box takes the column weight, and the inner chip wraps its text, so
					// the heat colour covers only the figure, not the whole column.
					Box(Modifier.weight(1.1f)) {
						Box(
							Modifier.clip(cornerSmall).background(heatColor(r.change24))
								.padding(horizontal = spaceMd, vertical = spaceXs),
							contentAlignment = Alignment.Center
						) {
							Text(
								text = pct(r.change24),
								color = appTheme.text,
								fontWeight = FontWeight.Bold,
								style = appTheme.typography.caption.merge(Kit.tabular)
							)
						}
					}
					Text(
						text = "%+.3f%%".format(r.fundingPct),
						modifier = Modifier.weight(1.1f),
						color = fundingColor(r.fundingPct),
						maxLines = 1,
						style = appTheme.typography.caption.merge(Kit.tabular)
					)
				}
			}
		}
	}
	// rememberSaveable keeps the explainer open or closed across configuration changes. This state
	// is local, unlike sort and view.
	val explain = rememberSaveable { mutableStateOf(false) }
	ToggleLink(
		text = if (explain.value) "Hide: what is funding?" else "What is funding?",
		selected = explain.value,
		onClick = { explain.value = !explain.value },
		modifier = Modifier.padding(top = spaceLg)
	)
	if (explain.value) {
		BodyText(
			text = "Funding is paid every 8 hours between longs and shorts: high positive means longs are crowded, negative means shorts are. Not financial advice.",
			modifier = Modifier.padding(top = spaceXs)
		)
	}
}
