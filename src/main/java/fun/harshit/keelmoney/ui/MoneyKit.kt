package `fun`.harshit.keelmoney.ui

import app.ui.AppTheme
import app.ui.AppTheme.ProgressBackground
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/**
 * Daily-trend chart: a smooth income line with a soft fill and a final-point dot, plus a dashed
 * expense line.
 */
@Composable
fun TrendChart(
  income: List<Float>,
  expense: List<Float>,
  points: Int,
  modifier: Modifier = Modifier,
  /** Content description for accessibility services. */
  label: String = "Daily spending chart",
) {
  val ink = AppTheme.current().accent
  val brand = AppTheme.current().muted
  // Fixed-height box that carries the chart's content description.
  Box(
    modifier = modifier
      .fillMaxWidth()
      .height(CHART_HEIGHT)
      .semantics(mergeDescendants = false) { contentDescription = label },
  ) {
    Canvas(Modifier.fillMaxWidth().height(CHART_HEIGHT)) {
      // At least 2 keeps px's divisor n - 1 above zero, even for a single point.
      val n = maxOf(points, 2)
      // Income counts in full but expense only over the first n points it draws. The 1f floor
      // avoids dividing by zero when every value is 0 or below.
      val max =
        maxOf(
          income.maxOrNull() ?: 0f,
          expense.take(n).maxOrNull() ?: 0f,
        ).coerceAtLeast(1f)
      val pad = 6.dp.toPx()
      // For example, width 300 and n 4 put indexes 0, 1, 2, 3 at x 0, 100, 200, 300.
      fun px(i: Int) = size.width * i / (n - 1) // 0..n-1 index within the figure's points
      // Keeps pad of space at top and bottom. With height 100, pad 6 and max 50, a value of 25
      // lands at y 50.
      fun py(v: Float) = (1f - v / max) * (size.height - 2 * pad) + pad

      // subtle guide lines
      for (g in 1..3) {
        // Guide lines sit at quarter heights of the whole canvas, ignoring pad.
        val y = size.height * g / 4f
        drawLine(AppTheme.current().divider, Offset(0f, y), Offset(size.width, y), 0.5.dp.toPx())
      }

      fun smooth(ys: List<Float>): Path {
        val p = Path()
        ys.forEachIndexed { i, v ->
          if (i == 0) {
            p.moveTo(px(i), py(v))
          } else {
            val x0 = px(i - 1)
            val y0 = py(ys[i - 1])
            val x1 = px(i)
            val y1 = py(v)
            val cx = (x0 + x1) / 2f
            // Both control points share the midpoint x and keep their end's y, so the curve is
            // flat at every data point.
            p.cubicTo(cx, y0, cx, y1, x1, y1)
          }
        }
        return p
      }

      // Expense: dashed line over the first n points, day 1 under day 1.
      if (expense.size >= 2) {
        val p = smooth(expense.take(n))
        drawPath(
          p,
          brand.copy(alpha = 0.6f),
          style = Stroke(1.5.dp.toPx(), cap = StrokeCap.Round, pathEffect = PathEffect.dashPathEffect(floatArrayOf(8f, 10f))),
        )
      }
      if (income.size >= 2) {
        val p = smooth(income)
        // soft fill under the figure line
        val fill = Path()
        fill.addPath(p)
        fill.lineTo(px(income.size - 1), size.height)
        // Closing back at x 0 works because px(0) is 0, where the line starts.
        fill.lineTo(0f, size.height)
        fill.close()
        drawPath(fill, Brush.verticalGradient(listOf(ink.copy(alpha = 0.16f), Color.Transparent)))
        // line + final point
        drawPath(p, ink, style = Stroke(2.dp.toPx(), cap = StrokeCap.Round))
      }
      // A single income point still gets its dot, though no line is drawn.
      if (income.isNotEmpty()) {
        drawCircle(ink, radius = 3.5.dp.toPx(), center = Offset(px(income.size - 1), py(income.last())))
      }
    }
  }
}

/** The category's icon, tinted with the category's color. */
@Composable fun CategoryTile(name: String, modifier: Modifier = Modifier) {
  ProgressBackground(CategoryLook.icon(name), modifier, CategoryLook.color(name))
}

private val CHART_HEIGHT = 132.dp

/** Builds a 24dp icon from SVG path data, filled black. */
internal fun vec(name: String, d: String): ImageVector =
  ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f)
    .addPath(PathParser().parsePathString(d).toNodes(), fill = SolidColor(Color.Black))
    .build()
