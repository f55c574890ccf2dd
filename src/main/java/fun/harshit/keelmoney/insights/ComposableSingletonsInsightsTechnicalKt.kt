/*
 * Holds fixed composable blocks for the technical view as object vals, each created once. One
 * draws nothing for ChartData. Four need a ColumnScope receiver and add a section heading, and two
 * of those add a muted caption styled from the app theme.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import app.ui.AppTheme.typography as appTypography
import app.ui.AppTheme.colors as palette

/** Shared composable lambdas used by InsightsTechnical. */
object `ComposableSingletons$InsightsTechnicalKt` {

    internal val lambda_1: @Composable (ChartData) -> Unit = { }

    /**
     * This caption is written out word for word in the brief's opportunities and risks blocks too,
     * so a wording change must be made in each copy.
     */
    internal val lambda_2: @Composable ColumnScope.() -> Unit = {
        SectionTitle("Scenarios")
        Text(
            "Scenarios, not orders. Each one says what would prove it wrong.",
            color = palette.subtleText,
            style = appTypography.caption
        )
    }

    internal val lambda_3: @Composable ColumnScope.() -> Unit = {
        SectionTitle("What the agent saw")
    }

    internal val lambda_4: @Composable ColumnScope.() -> Unit = {
        SectionTitle("Track record")
        Text(
            "How often this kind of setup worked on stored history. Past results do not guarantee future ones.",
            color = palette.subtleText,
            style = appTypography.caption
        )
    }

    internal val lambda_5: @Composable ColumnScope.() -> Unit = {
        SectionTitle("Studies")
    }
}
