/*
 * Lays out the content of one event row in a column with three parts. A header line holds the
 * importance mark, the country tag, the title and an optional time. Below it comes the figure row,
 * which also receives nowMs, and then a line that pairs a consensus text with a reminders summary.
 * Only while the row is expanded is the extra section added, and it receives the open callback.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.ui.text.font.FontWeight
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import app.ui.SpacingScale
import app.ui.ComposeHelpers.getThemeColors
import app.ui.AppTheme.current as palette

internal class EventRowContentLambda(
    private val desc: String,
    private val expanded: Boolean,
    private val item: EventItem,
    private val nowMs: Long,
    private val onOpen: () -> Unit,
) {
  @Composable
  operator fun invoke(s: ColumnScope) {
      // The whole row is read as one node, with its expanded state announced.
      val rowModifier = Modifier.semantics(mergeDescendants = true) {
          contentDescription = desc
          stateDescription = if (expanded) "Expanded" else "Collapsed"
      }
      Column(rowModifier, verticalArrangement = Arrangement.spacedBy(SpacingScale.sectionGap)) {
          Row(
              Modifier.fillMaxWidth(),
              horizontalArrangement = Arrangement.spacedBy(SpacingScale.itemGap),
              verticalAlignment = Alignment.CenterVertically,
          ) {
              ImportanceMark(item.importance)
              CountryTag(item.country)
              // Weight 1 lets the title take the width left by the mark, the tag and the time. It
              // wraps to two lines and then ellipsizes.
              Text(
                  item.title,
                  Modifier.weight(1f),
                  color = palette().primaryText,
                  overflow = TextOverflow.Ellipsis,
                  maxLines = 2,
                  style = getThemeColors().body.copy(fontWeight = FontWeight.Bold),
              )
              // The label is read once into a local, so the null check and the text see the same
              // value. Items with no time label get no time text at all.
              val timeLabel = item.timeLabel
              if (timeLabel != null) {
                  // With no soft wrap and one line, the time stays whole on one line when the
                  // title is long.
                  Text(
                      timeLabel,
                      color = palette().primaryText,
                      softWrap = false,
                      maxLines = 1,
                      style = getThemeColors().body.merge(tab),
                  )
              }
          }
          FigureRow(item, nowMs)
          Row(
              Modifier.fillMaxWidth(),
              horizontalArrangement = Arrangement.spacedBy(SpacingScale.itemGap),
          ) {
              val forecast = item.forecast
              // A consensus line is requested from Fmt.consensusLine only when there is no raw
              // forecast or the forecast is derived. A raw forecast with forecastDerived false
              // skips the call and leaves null. For example, a null forecast is passed on together
              // with previous and unit.
              val consensusLine = if (forecast?.raw == null || item.forecastDerived) {
                  Fmt.consensusLine(item.forecast, item.previous, item.unit, item.forecastDerived)
              } else null
              // Null falls back to an empty string. The weighted text then still fills the row's
              // spare width, which keeps the reminders text pushed to the end.
              var consensusText = consensusLine
              if (consensusLine == null) {
                  consensusText = ""
              }
              Text(consensusText!!, Modifier.weight(1f), color = palette().secondaryText, style = getThemeColors().caption)
              Text(
                  Events.remindersText(item.reminders),
                  color = palette().secondaryText,
                  textAlign = TextAlign.End,
                  style = getThemeColors().caption,
              )
          }
          if (expanded) {
              // The extras are composed only while the row is expanded, in line with the state
              // announced as "Expanded".
              EventExtras(item, onOpen)
          }
      }
  }
}
