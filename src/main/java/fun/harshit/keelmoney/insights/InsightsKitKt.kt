/*
 * Compose pieces that insights screens assemble into pages. ResourceGate turns a SwrState into
 * content, a no-server notice, an error with retry or a skeleton, and FreshnessLine reports the
 * age and failures of that same state. Colour runs through Tone: Tones maps changes and biases to
 * a Tone, toneColor turns a Tone into a theme colour, and TonePill, ReactionGrid and changeSpan
 * use that colour. StudyCard wraps StudyBody, which calls StudyChart only when a series has at
 * least two points. Fmt does all number and label formatting, and tab is merged into styles
 * wherever figures are shown.
 */
package `fun`.harshit.keelmoney.insights

import android.view.HapticFeedbackConstants
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import app.sync.SwrState
import app.ui.AppTheme.ClickableCard as AppCard
import app.ui.showLabelBadge as AppIcon
import app.ui.AppIcons
import app.ui.AppTheme
import app.ui.Dimens
import app.ui.ComposeHelpers.ListEmptyState as EmptyState
import app.ui.ComposeHelpers.ErrorState
import app.ui.ComposeHelpers.renderSkeletonRow as LoadingSkeleton
import app.ui.SpacingScale
import app.ui.HairlineThickness
import app.ui.showUpdatedStatus
import app.ui.AppShapes
import app.ui.AppTheme.pressable
import app.ui.ComposeHelpers.tabularStyle
import app.ui.fadeColor as textToneFor
import app.ui.AppTheme.typography
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * A getter, so tabularStyle() is called on every read and its result is not cached.
 */
internal val tab: TextStyle
	get() = tabularStyle()

/** A small tinted label; [dot] adds a leading tone-coloured dot. */
@Composable
fun TonePill(text: String, tone: Tone, modifier: Modifier = Modifier, dot: Boolean = false) {
	// The same tone colour is used twice: at 16% alpha for the background and, through
	// textToneFor, for the text.
	val color = toneColor(tone)
	Row(
		modifier = modifier
			.background(color.copy(alpha = 0.16f), AppShapes.pill)
			.padding(horizontal = SpacingScale.sm, vertical = 2 * SpacingScale.xxs),
		horizontalArrangement = Arrangement.spacedBy(SpacingScale.xs),
		verticalAlignment = Alignment.CenterVertically,
	) {
		if (dot) {
			// The dot is xxs smaller than Dimens.dot, the size ToggleChip uses for its marker.
			Box(Modifier.size(Dimens.dot - SpacingScale.xxs).background(color, CircleShape))
		}
		// With softWrap off and one line, a long label is cut with an ellipsis instead of making
		// the pill taller.
		Text(text, color = textToneFor(color), overflow = TextOverflow.Ellipsis, softWrap = false,
			maxLines = 1, style = typography.caption.merge(tab))
	}
}

@Composable
fun SectionTitle(title: String, modifier: Modifier = Modifier, content: (@Composable () -> Unit)? = null) {
	// The heading semantics let screen-reader users jump between sections.
	Row(
		modifier = modifier.fillMaxWidth().padding(top = SpacingScale.lg).semantics { heading() },
		verticalAlignment = Alignment.CenterVertically,
	) {
		// The weight gives the title all width left over after the optional trailing content,
		// which keeps its own size; the title is cut after two lines.
		Text(title, Modifier.weight(1f), color = AppTheme.text, overflow = TextOverflow.Ellipsis,
			maxLines = 2, style = typography.title)
		content?.invoke()
	}
}

/** Importance (1-3) as a filled/empty ladder with an accessible label. */
@Composable
fun ImportanceMark(importance: Int, modifier: Modifier = Modifier) {
	// Any value of 3 or more uses the down colour, 2 uses warn, and everything else, including 0
	// and negatives, uses muted; 5 therefore looks the same as 3.
	val tone = if (importance >= 3) AppTheme.down
		else if (importance == 2) AppTheme.warn
		else AppTheme.muted
	val track = AppTheme.line
	Row(
		modifier = modifier.semantics { contentDescription = Fmt.importanceLabel(importance) },
		horizontalArrangement = Arrangement.spacedBy(SpacingScale.xxs),
		verticalAlignment = Alignment.Bottom,
	) {
		// Bars 1 to 3 grow by xs each from a base of sm, and a bar is filled when its index is at
		// most importance; importance 2 fills the two shorter bars and leaves the tallest in the
		// track colour.
		for (bar in 1 until 4) {
			Box(Modifier.size(SpacingScale.xs, SpacingScale.xs * bar + SpacingScale.sm)
				.background(if (bar <= importance) tone else track, AppShapes.extraSmall))
		}
	}
}

/** A min-max scaled polyline, drawn in the up colour when the last point is
 *  at or above the first. Draws nothing for fewer than two points. */
@Composable
fun Sparkline(values: List<Double>, modifier: Modifier = Modifier, description: String? = null) {
	// A single point has no segment to draw, and the x step below divides by size minus one.
	if (values.size < 2) return
	// Only the endpoints decide the colour, so [5, 1, 5] counts as up even though it dips in the
	// middle.
	val up = values.last() >= values.first()
	val color = if (up) AppTheme.up else AppTheme.down
	// Without a description, seven falling points read as "Trend down over the last 7 points".
	val label = description ?: ("Trend " + (if (up) "up" else "down") + " over the last " + values.size + " points")
	Canvas(modifier.semantics { contentDescription = label }) {
		val low = values.min()
		// A flat series has zero range; using 1.0 keeps the division defined, and every point then
		// lands on the bottom inset line, at height minus stroke.
		val range = (values.max() - low).takeIf { it > 0.0 } ?: 1.0
		val stroke = 1.5.dp.toPx()
		// Inset by the stroke width so the line is not clipped at the extremes.
		val points = values.mapIndexed { index, value ->
			Offset(size.width * index / (values.size - 1),
				((1 - (value - low) / range) * (size.height - 2 * stroke) + stroke).toFloat())
		}
		// The path starts at the first point and joins each later point in order.
		val path = Path().apply {
			moveTo(points[0].x, points[0].y)
			points.drop(1).forEach { lineTo(it.x, it.y) }
		}
		drawPath(path, color, style = Stroke(width = stroke, cap = StrokeCap.Round))
	}
}

/** Reactions in rows of [columns] cells; draws nothing when there are none. */
@Composable
fun ReactionGrid(reactions: Map<String, Double>, modifier: Modifier = Modifier, columns: Int = 4) {
	// Fmt.orderedReactions decides the order and which reactions appear; when it returns nothing,
	// no layout is emitted at all.
	val rows = Fmt.orderedReactions(reactions)
	if (rows.isEmpty()) return
	Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(SpacingScale.xs)) {
		// chunked needs columns to be positive and throws otherwise; 6 reactions with 4 columns
		// give one row of 4 and one row of 2 plus 2 spacers.
		rows.chunked(columns).forEach { chunk ->
			Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(SpacingScale.xs)) {
				chunk.forEach { (key, value) ->
					Column(modifier = Modifier.weight(1f).semantics(mergeDescendants = true) {
						contentDescription = Fmt.reactionLabel(key) + " " + Fmt.reactionText(key, value)
					}) {
						Text(Fmt.reactionLabel(key), color = AppTheme.muted, overflow = TextOverflow.Ellipsis,
							softWrap = false, maxLines = 1, style = typography.label)
						// The value's colour comes from Tones.change, so it follows the sign or
						// size of the change as Tones decides.
						Text(Fmt.reactionText(key, value),
							color = toneColor(Tones.change(value)), softWrap = false, maxLines = 1,
							style = typography.bodySmall.merge(tab))
					}
				}
				// Pad a short last row so its cells keep the full-row width.
				repeat(columns - chunk.size) { Spacer(Modifier.weight(1f)) }
			}
		}
	}
}

/** "Data as of" line with a staleness badge, plus a notice when a saved copy
 *  is shown after a failed load. */
@Composable
fun FreshnessLine(resource: SwrState<*>, asOf: String?, modifier: Modifier = Modifier) {
	Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(SpacingScale.xxs)) {
		Row(
			modifier = Modifier.fillMaxWidth(),
			horizontalArrangement = Arrangement.spacedBy(SpacingScale.sm),
			verticalAlignment = Alignment.CenterVertically,
		) {
			// When Fmt.dataAsOf returns null, the "Data as of" text is left out and the row holds
			// only the update status.
			Fmt.dataAsOf(asOf)?.let {
				Text("Data as of $it", Modifier.weight(1f), color = AppTheme.muted,
					overflow = TextOverflow.Ellipsis, maxLines = 1, style = typography.caption.merge(tab))
			}
			// An updatedAt of 0 or less is treated as never updated, so no status is shown; the
			// spinner is on while a refresh is running.
			if (resource.updatedAt > 0L) {
				showUpdatedStatus(resource.updatedAt, showSpinner = resource.refreshing)
			}
		}
		// The warning appears only when data and an error exist together; with no data,
		// ResourceGate shows the error instead of content.
		if (resource.data != null) {
			resource.error?.let {
				Text("Showing the last saved copy. " + InsightsPolicy.errorText(it), color = AppTheme.warn,
					style = typography.caption)
			}
		}
	}
}

/** Screen-foot attribution, the caveats that came with the data, and the
 *  standing disclosure. */
@Composable
fun InsightsFooter(meta: Meta?, modifier: Modifier = Modifier) {
	Column(
		modifier = modifier.fillMaxWidth().padding(top = SpacingScale.lg, bottom = SpacingScale.xl),
		verticalArrangement = Arrangement.spacedBy(SpacingScale.xs),
	) {
		// A missing or blank attribution shows nothing.
		meta?.attribution?.takeIf(String::isNotBlank)?.let {
			Text(it, color = AppTheme.muted, style = typography.caption)
		}
		// Caveats that repeat the standing disclosure are dropped, ignoring case, so it appears
		// only once.
		meta?.caveats.orEmpty()
			.filter { it.isNotBlank() && !it.equals(DISCLAIMER, ignoreCase = true) }
			.forEach { Text(it, color = AppTheme.muted, style = typography.caption) }
		// The disclosure is always shown, after all caveats.
		Text(DISCLAIMER,
			color = AppTheme.muted, style = typography.caption)
	}
}

/** Shows [content] once data is present; otherwise the no-server notice,
 *  an error with retry, or a loading placeholder. */
@Composable
fun <T> ResourceGate(
	resource: SwrState<T>,
	onRetry: () -> Unit,
	modifier: Modifier = Modifier,
	what: String = "insights",
	content: @Composable (T) -> Unit,
) {
	// Data is checked first, so a saved copy is shown even while an error or a reload is pending.
	val data = resource.data
	if (data != null) {
		content(data)
	} else {
		val error = resource.error
		// Errors that InsightsPolicy reads as "no server" get a calmer empty state with a retry
		// button instead of an error.
		if (error != null && InsightsPolicy.isNoServer(error)) {
			EmptyState(NO_SERVER_TITLE, modifier,
				"It is being built. The rest of Markets keeps working.", AppIcons.Pending, "Try again", onRetry)
		} else if (error != null) {
			// Every other error shows its text from InsightsPolicy, titled with what, for example
			// "Could not load insights".
			ErrorState(InsightsPolicy.errorText(error), modifier, onRetry, "Could not load $what")
		} else {
			// No data and no error means the first load is still running, shown as five skeleton
			// rows.
			LoadingSkeleton(modifier.padding(vertical = SpacingScale.lg), 5, false)
		}
	}
}

/** Pull-to-refresh around the body. The refresh itself is the caller's. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InsightsPullRefresh(onRefresh: () -> Unit, modifier: Modifier = Modifier, content: @Composable () -> Unit) {
	// Set when a refresh starts and cleared when the caller's callback returns or throws; it
	// drives both the box and the indicator.
	var refreshing by remember { mutableStateOf(false) }
	val scope = rememberCoroutineScope()
	val state = rememberPullToRefreshState()
	val view = LocalView.current
	// The launched coroutine reads this, so it calls the newest onRefresh even if the composable
	// has recomposed with a new lambda.
	val currentOnRefresh by rememberUpdatedState(onRefresh)
	// Keyed to state, so the collector restarts only if the pull state changes;
	// distinctUntilChanged fires only on crossings, and only the crossing into armed ticks.
	LaunchedEffect(state) {
		// Tick once when the pull crosses the refresh threshold.
		snapshotFlow { state.distanceFraction >= 1f }
			.distinctUntilChanged()
			.collect { armed -> if (armed) view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK) }
	}
	PullToRefreshBox(
		isRefreshing = refreshing,
		onRefresh = {
			refreshing = true
			scope.launch {
				// A firmer haptic confirms that the refresh was triggered.
				view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK)
				// onRefresh is not suspending, so refreshing clears as soon as it returns, and
				// finally clears it even when it throws.
				try {
					currentOnRefresh()
				} finally {
					refreshing = false
				}
			}
		},
		modifier = modifier,
		state = state,
		indicator = {
			PullToRefreshDefaults.Indicator(
				state = state,
				isRefreshing = refreshing,
				modifier = Modifier.align(Alignment.TopCenter),
				containerColor = AppTheme.surface,
				color = AppTheme.accent,
			)
		},
	) {
		content()
	}
}

/**
 * Builds a card from a title row with optional bias and confidence pills, then the scenario text,
 * evidence pills and invalidation note; each section is left out when its input is null or empty.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ScenarioCard(
	title: String,
	scenario: String?,
	evidence: List<String>,
	invalidation: String?,
	confidence: Confidence?,
	modifier: Modifier = Modifier,
	bias: String? = null) {
	AppCard(modifier) {
		Row(
			modifier = Modifier.fillMaxWidth(),
			horizontalArrangement = Arrangement.spacedBy(SpacingScale.sm),
		) {
			Text(title, Modifier.weight(1f), color = AppTheme.text, overflow = TextOverflow.Ellipsis,
				maxLines = 3, style = typography.title)
			// The bias string is turned into both the pill text and its tone by Tones.
			bias?.let { TonePill(Tones.biasLabel(it), Tones.bias(it)) }
			// No pill is shown when Fmt.confidence returns null.
			Fmt.confidence(confidence)?.let { TonePill(it, Tone.Neutral) }
		}
		scenario?.let {
			Text(it, Modifier.padding(top = SpacingScale.xs), color = AppTheme.text, style = typography.body)
		}
		if (evidence.isNotEmpty()) {
			Text("Evidence", Modifier.padding(top = SpacingScale.sm), color = AppTheme.muted, style = typography.label)
			// FlowRow wraps evidence pills onto new lines instead of cutting them off.
			FlowRow(
				modifier = Modifier.fillMaxWidth().padding(top = SpacingScale.xs),
				horizontalArrangement = Arrangement.spacedBy(SpacingScale.xs),
				verticalArrangement = Arrangement.spacedBy(SpacingScale.xs),
			) {
				evidence.forEach { TonePill(it, Tone.Neutral) }
			}
		}
		invalidation?.let {
			Row(
				modifier = Modifier.fillMaxWidth().padding(top = SpacingScale.sm),
				horizontalArrangement = Arrangement.spacedBy(SpacingScale.xs),
			) {
				// The icon has no content description because the label next to it carries the
				// meaning.
				AppIcon(AppIcons.Warning, null, tint = AppTheme.warn, size = Dimens.iconSm)
				Column {
					Text("What would invalidate it", color = AppTheme.muted, style = typography.label)
					Text(it, color = AppTheme.text, style = typography.bodySmall)
				}
			}
		}
	}
}

@Composable
private fun StudyBody(study: Study) {
	Column {
		Row(
			modifier = Modifier.fillMaxWidth(),
			horizontalArrangement = Arrangement.spacedBy(SpacingScale.sm),
		) {
			Text(study.title, Modifier.weight(1f), color = AppTheme.text, overflow = TextOverflow.Ellipsis,
				maxLines = 3, style = typography.title)
			// Weak studies get a warning pill beside the title.
			if (study.weak) {
				TonePill("Weak evidence", Tone.Warn)
			}
		}
		study.definition?.let {
			Text(it, Modifier.padding(top = SpacingScale.xs), color = AppTheme.muted, style = typography.body)
		}
		// n of 1 reads "1 case", 12 reads "12 cases", and null reads "Sample size not given" in
		// the warn colour; a period p is appended as ", p".
		val sample = study.n?.let { if (it == 1) "1 case" else "$it cases" } ?: "Sample size not given"
		val period = study.period?.let { ", $it" } ?: ""
		Text(sample + period, Modifier.padding(top = SpacingScale.xs),
			color = if (study.n == null) AppTheme.warn else AppTheme.muted,
			style = typography.bodySmall.merge(tab))
		study.result?.let {
			Text(it, Modifier.padding(top = SpacingScale.xs), color = AppTheme.text,
				style = AppTheme.typography.figure)
		}
		// StudyChart needs at least two points, because its line mode divides by size minus one.
		if (study.series.size >= 2) {
			StudyChart(study.series,
				Modifier.fillMaxWidth().padding(top = SpacingScale.sm).height(SpacingScale.xl + Dimens.minTouch),
				study.title + " chart, " + study.series.size + " points")
		}
	}
}

/** A study, inside a card unless [flat]. */
@Composable
fun StudyCard(s: Study, modifier: Modifier = Modifier, flat: Boolean = false) {
	// Flat mode drops the card and shows the same body in a plain full-width column.
	if (flat) {
		Column(modifier = modifier.fillMaxWidth()) {
			StudyBody(s)
		}
	} else {
		AppCard(modifier) {
			StudyBody(s)
		}
	}
}

/** Bars around a zero line when any value is negative, otherwise a filled line. */
@Composable
fun StudyChart(values: List<Double>, modifier: Modifier = Modifier, description: String) {
	// A single negative value switches the whole chart to bars, so that the zero line can be
	// shown.
	val bars = values.any { it < 0.0 }
	val up = AppTheme.up
	val down = AppTheme.down
	val axis = AppTheme.line
	// The first series colour is used when the theme defines one, otherwise the accent.
	val accent = AppTheme.series.firstOrNull() ?: AppTheme.accent
	Canvas(modifier.semantics { contentDescription = description }) {
		// In bar mode low is at most 0, so the zero line is always in view; [-2, 3] gives low -2
		// and range 5, which puts zero at 0.6 of the height.
		val zeroFloor = min(values.min(), 0.0)
		val low = if (!bars) values.min() else zeroFloor
		val range = (max(values.max(), 0.0) - low).takeIf { it > 0.0 } ?: 1.0
		// Maps low to the bottom edge and low plus range to the top edge.
		fun y(value: Double): Float = ((1 - (value - low) / range) * size.height).toFloat()
		if (bars) {
			val zeroY = y(0.0)
			// Each value gets an equal slot, and its bar fills the middle 60% with 20% left empty
			// on each side.
			val slot = size.width / values.size
			drawLine(axis, Offset(0f, zeroY), Offset(size.width, zeroY), strokeWidth = 1.dp.toPx())
			values.forEachIndexed { index, value ->
				val top = min(y(value), zeroY)
				// Keep zero-height bars visible.
				val height = abs(y(value) - zeroY).coerceAtLeast(1.dp.toPx())
				// Bars at or above zero use the up colour and negative bars the down colour, both
				// at 80% alpha.
				drawRect(
					if (value >= 0.0) up.copy(alpha = 0.8f) else down.copy(alpha = 0.8f),
					topLeft = Offset(0.2f * slot + index * slot, top),
					size = Size(0.6f * slot, height),
				)
			}
		} else {
			// Points are spread evenly, with the first at the left edge and the last at the right
			// edge.
			val points = values.mapIndexed { index, value ->
				Offset(size.width * index / (values.size - 1), y(value))
			}
			val line = Path().apply {
				moveTo(points[0].x, points[0].y)
				points.drop(1).forEach { lineTo(it.x, it.y) }
			}
			// The fill follows the line, drops from its last point at the right edge to the bottom
			// corner, and closes along the bottom.
			val area = Path().apply {
				addPath(line)
				lineTo(size.width, size.height)
				lineTo(0f, size.height)
				close()
			}
			// The area is drawn first so the stroke lies on top of it.
			drawPath(area, accent.copy(alpha = 0.14f))
			drawPath(line, accent, style = Stroke(width = 2.dp.toPx(), cap = StrokeCap.Round))
		}
	}
}

/** A show/hide chip for one series, marked with its colour. */
@Composable
fun ToggleChip(label: String, color: Color, shown: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
	// Checkbox role and a Shown/Hidden state description tell assistive tech that this chip
	// switches a series on and off.
	Box(
		modifier = modifier
			.heightIn(min = Dimens.minTouch)
			.pressable(onClick = onClick, shape = AppShapes.pill, role = Role.Checkbox)
			.semantics { stateDescription = if (shown) "Shown" else "Hidden" },
		contentAlignment = Alignment.Center,
	) {
		// Shown chips get a raised fill; hidden chips stay transparent and are marked only by the
		// dim dot and the muted text.
		val fill = if (shown) {
			// Raised surface tone, level 2.
			val dark = AppTheme.isDark
			when (2.coerceIn(0, 2)) {
				0 -> AppTheme.surface
				1 -> if (dark) AppTheme.raised else AppTheme.surface
				else -> if (dark) lerp(AppTheme.raised, AppTheme.text, 0.065f) else AppTheme.surfaceVariant
			}
		} else {
			Color.Transparent
		}
		// The visible pill is shorter than the outer box's minimum touch height, so the tap area
		// is larger than what is drawn.
		Row(
			modifier = Modifier
				.heightIn(min = Dimens.chip - SpacingScale.xs)
				.background(fill, AppShapes.pill)
				.padding(horizontal = SpacingScale.sm),
			horizontalArrangement = Arrangement.spacedBy(SpacingScale.xs),
			verticalAlignment = Alignment.CenterVertically,
		) {
			// A hidden series keeps its colour, dimmed to 35% alpha, so it can still be
			// identified.
			Box(Modifier.size(Dimens.dot).background(if (shown) color else color.copy(alpha = 0.35f), CircleShape))
			Text(label, color = if (shown) AppTheme.text else AppTheme.muted, overflow = TextOverflow.Ellipsis,
				softWrap = false, maxLines = 1, style = typography.caption)
		}
	}
}

/** A full-width hairline divider. */
@Composable
fun Hairline(modifier: Modifier = Modifier) {
	// Fills the width and is HairlineThickness tall.
	Box(modifier.fillMaxWidth().height(HairlineThickness)
		.background(AppTheme.line, RectangleShape))
}

/** The analyst's reasoning steps, collapsed behind a toggle, one numbered
 *  row per step. */
@Composable
fun TraceList(steps: List<TraceStep>, modifier: Modifier = Modifier) {
	// With no steps, neither the toggle nor the list is drawn.
	if (steps.isEmpty()) return
	// rememberSaveable keeps the open state through configuration changes.
	var open by rememberSaveable { mutableStateOf(false) }
	Column(modifier = modifier.fillMaxWidth()) {
		// The whole header row is the toggle target and is at least the minimum touch height.
		Row(
			modifier = Modifier
				.fillMaxWidth()
				.heightIn(min = Dimens.minTouch)
				.pressable(onClick = { open = !open }, shape = AppShapes.rounded(), role = Role.Button)
				.semantics { stateDescription = if (open) "Expanded" else "Collapsed" },
			verticalAlignment = Alignment.CenterVertically,
		) {
			// Four steps read "How the analyst got here (4 steps)".
			Text("How the analyst got here (" + steps.size + " steps)", Modifier.weight(1f),
				color = AppTheme.muted, style = typography.bodySmall)
			AppIcon(if (open) AppIcons.ExpandLess else AppIcons.ExpandMore, null,
				tint = AppTheme.muted, size = Dimens.iconSm)
		}
		// Steps are numbered from 1, right-aligned in a column at least xl wide so that the
		// numbers line up.
		if (open) steps.forEachIndexed { index, step ->
			Row(
				modifier = Modifier.fillMaxWidth().padding(vertical = SpacingScale.xxs),
				horizontalArrangement = Arrangement.spacedBy(SpacingScale.sm),
			) {
				Text((index + 1).toString(), Modifier.widthIn(min = SpacingScale.xl), color = AppTheme.muted,
					textAlign = TextAlign.End, style = typography.caption.merge(tab))
				Column {
					// The tool line appears only for steps that name one.
					step.tool?.let { Text(it, color = AppTheme.muted, style = typography.label) }
					Text(step.text, color = AppTheme.text, style = typography.bodySmall)
				}
			}
		}
	}
}

/**
 * With bp true the change is formatted by Fmt.bp, otherwise by Fmt.pct.
 */
fun changeText(change: Double?, bp: Boolean = false): String =
	if (bp) Fmt.bp(change) else Fmt.pct(change)

/** A muted label followed by the tone-coloured percentage change. */
@Composable
fun changeSpan(label: String, change: Double?): AnnotatedString = buildAnnotatedString {
	// The non-breaking space keeps the label and its value together when the text wraps.
	withStyle(SpanStyle(color = AppTheme.muted)) { append(label + "\u00a0") }
	// Unlike changeText, this always uses Fmt.pct, passing 1 as its second argument.
	withStyle(SpanStyle(color = toneColor(Tones.change(change)),
		fontWeight = FontWeight.Normal)) { append(Fmt.pct(change, 1)) }
}

@Composable
fun toneColor(tone: Tone): Color = when (tone) {
	Tone.Up -> AppTheme.up
	Tone.Down -> AppTheme.down
	Tone.Warn -> AppTheme.warn
	Tone.Neutral -> AppTheme.muted
}
