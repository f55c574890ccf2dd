/*
 * Renders the front face of the insights tile and picks one of three bodies. The loaded body is
 * used when overview is non-null, an error message when overview is null and state carries an
 * error, and otherwise a loading line. The loaded body shows the headline, or fixed text if it is
 * null, then bias dots for the groups. If an event is supplied, it adds a row with the event's
 * importance mark, its title and a countdown computed from the nowMs passed in. The header
 * callback sets the shared flipped state to true, and the back side resets it to false.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import app.sync.SwrState
import app.ui.AppTheme
import app.ui.AppTheme as Palette
import app.ui.SpacingScale

/** Front side of the flippable insights tile: headline, bias dots and the next event. */
internal class InsightsTileFront(
    private val overview: Overview?,
    private val flipped: MutableState<Boolean>,
    private val next: EventItem?,
    private val state: SwrState<Overview>,
    private val nowMs: Long,
) {
    /**
     * Exactly one body branch is chosen per composition. An overview takes precedence over an
     * error, so already loaded data stays visible while state.error is set.
     */
    @Composable
    operator fun invoke() {
        run {
            Column(
                modifier = Modifier.fillMaxWidth(
                    1f
                ),
                verticalArrangement = Arrangement.spacedBy(
                    SpacingScale.stackGap
                ),
            ) {
                val regimeName = overview?.regime
                // Reading flipped.value during composition subscribes this composable, so it
                // recomposes whenever either side writes the state.
                val isFlipped = flipped.value
                // This header callback turns the tile to its back; InsightsTileBack later sets the
                // same state back to false.
                val isFlippedMutable = {
                    flipped.value = true
                }
                run {
                    TileHeader("Insights", regimeName, isFlipped, isFlippedMutable)
                }
                if (overview != null) {
                    run {
                        // A null headline falls back to fixed text, and long headlines are cut at
                        // three lines with an ellipsis.
                        val text = overview.headline ?: "Today's brief is ready."
                        Text(
                            text = text,
                            color = Palette.colors().textPrimary,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 3,
                            style = AppTheme.themeColors.headline,
                        )
                        // Bias dots are drawn from overview.groups whenever an overview exists,
                        // whether or not an event row follows.
                        BiasDots(overview.groups)
                        // The event row is left out entirely when no next event is given.
                        if (next != null) {
                            Row(
                                modifier = Modifier.fillMaxWidth(1f),
                                horizontalArrangement = Arrangement.spacedBy(
                                    SpacingScale.rowGap
                                ),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                ImportanceMark(next.importance)
                                // Weight 1 gives the title the remaining width, so the title is
                                // what gets truncated to one line while the countdown keeps its
                                // natural size.
                                Text(
                                    text = next.title,
                                    modifier = Modifier.weight(1f),
                                    color = Palette.colors().textPrimary,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1,
                                    style = AppTheme.themeColors.body,
                                )
                                // The countdown comes from the caller's nowMs rather than a clock
                                // read here, and softWrap false keeps it on a single line.
                                Text(
                                    text = Events.countdown(nowMs, next),
                                    color = Palette.colors().accent,
                                    softWrap = false,
                                    maxLines = 1,
                                    style = AppTheme.themeColors.body.merge(tab),
                                )
                            }
                        }
                    }
                } else if (state.error != null) {
                    // This branch is reached only when there is no overview and the error is
                    // non-null; InsightsPolicy.errorText turns that error into the text shown.
                    run {
                        Text(
                            text = InsightsPolicy.errorText(state.error),
                            color = Palette.colors().textMuted,
                            style = AppTheme.themeColors.body,
                        )
                    }
                } else {
                    // Having neither an overview nor an error is treated as still loading.
                    run {
                        Text(
                            text = "Loading today's brief",
                            color = Palette.colors().textMuted,
                            style = AppTheme.themeColors.body,
                        )
                    }
                }
            }
        }
    }
}
