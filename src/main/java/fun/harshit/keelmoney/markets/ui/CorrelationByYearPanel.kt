/*
 * Renders a year-by-year correlation panel from a list of JSON objects, one per pair. For each
 * object it shows a title built from "a" and "b", an optional most/least-alike sentence, one line
 * of year: value pairs from "byYear", and a small line chart of the values in "rolling90". Fields
 * are read through the str and jsonNum helpers. drawCorrelationCurve then turns the numeric series
 * into a stroked path on the Canvas's DrawScope.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import app.ui.AppTheme
import app.ui.SpacingScale
import app.ui.AppTheme as UiTheme
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import app.ui.*

internal class CorrelationByYearPanel(private val rows: List<JsonObject>) {

    @Composable
    operator fun invoke() {
        labelText("How alike were they, year by year?")
        TextLabel(
            "Near 1: same days won and lost, so running both adds little. Near 0 or below: they covered for each other.",
        )
        rows.forEach { c ->
            Text(
                "${str(c, "a")} / ${str(c, "b")}",
                modifier = Modifier.padding(top = SpacingScale.medium()),
                style = UiTheme.current().type.title,
            )
            val mostAlikeYear = str(c, "mostAlikeYear")
            // The most/least sentence is skipped when mostAlikeYear is absent or is the string
            // "0".
            if (mostAlikeYear != null && mostAlikeYear != "0") {
                val mostAlikeCorr = str(c, "mostAlikeCorrelation")
                val leastAlikeYear = str(c, "leastAlikeYear")
                val leastAlikeCorr = str(c, "leastAlikeCorrelation")
                TextLabel(
                    "Most alike in $mostAlikeYear ($mostAlikeCorr); least alike in $leastAlikeYear ($leastAlikeCorr)",
                    color = UiTheme.current().muted,
                )
            }
            // Entries are joined with two spaces, so {"2021":0.8,"2022":0.3} becomes "2021: 0.8
            // 2022: 0.3". A missing or non-object byYear gives null, which shows as empty text.
            val byYear = (c["byYear"] as? JsonObject)?.entries?.joinToString("  ") { e ->
                "${e.key}: ${(e.value as JsonPrimitive).content}"
            }
            TextLabel(byYear.orEmpty())
            val rolling = c["rolling90"] as? JsonArray ?: emptyList()
            // Each rolling entry is read at index 1 of its array, and entries that jsonNum turns
            // into null are dropped.
            val series = rolling.mapNotNull {
                jsonNum((it as? JsonArray)?.getOrNull(1))
            }
            // A chart needs at least four points, which also keeps series.size - 1 above zero in
            // the x division.
            if (series.size > 3) {
                TextLabel(
                    "Rolling 90-bar correlation",
                    modifier = Modifier.padding(top = SpacingScale.small()),
                )
                Canvas(
                    Modifier.fillMaxWidth().height(50.dp),
                ) { drawCorrelationCurve(series, this) }
            }
        }
    }

    private fun drawCorrelationCurve(series: List<Double>, scope: DrawScope) {
        val line = Path()
        // Points are spread evenly from the left edge to the right. With 5 points, index 2 sits at
        // half the width, and a value of 0.5 gives y = (1 - 0.75) * height, a quarter of the way
        // down.
        series.forEachIndexed { i, v ->
            val x = (i.toFloat() / (series.size - 1)) * scope.size.width
            // Maps a correlation of -1..1 onto the canvas from bottom to top.
            val y = ((1f - (v.toFloat() + 1f) / 2f) * scope.size.height)
            // The first point starts the path and each later point joins it with a straight
            // segment.
            if (i == 0) line.moveTo(x, y) else line.lineTo(x, y)
        }
        // A 2-pixel Stroke draws only the line, so the open path is never filled.
        scope.drawPath(
            line,
            UiTheme.current().accent,
            style = Stroke(width = 2f),
        )
    }
}
