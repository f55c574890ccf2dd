/*
 * Holds fixed composable blocks for the insights brief as object vals, each created once and
 * reused on every composition. One draws nothing for an Overview. The rest need a ColumnScope
 * receiver, so they run only inside a column, and each puts a section heading there. Two of them
 * add the same muted caption.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import app.ui.AppTheme.typography as appTypography
import app.ui.AppTheme.colors as palette

/** Shared composable lambdas used by InsightsBrief. */
object `ComposableSingletons$InsightsBriefKt` {

    /**
     * The body is empty, so passing this block draws nothing for the Overview it gets.
     */
    internal val lambda_1: @Composable (Overview) -> Unit = { }

    internal val lambda_2: @Composable ColumnScope.() -> Unit = {
        SectionTitle("Markets")
    }

    internal val lambda_3: @Composable ColumnScope.() -> Unit = {
        SectionTitle("Biggest opportunities")
        Text(
            "Scenarios, not orders. Each one says what would prove it wrong.",
            color = palette.subtleText,
            style = appTypography.caption
        )
    }

    internal val lambda_4: @Composable ColumnScope.() -> Unit = {
        SectionTitle("Biggest risks")
        Text(
            "Scenarios, not orders. Each one says what would prove it wrong.",
            color = palette.subtleText,
            style = appTypography.caption
        )
    }

    internal val lambda_5: @Composable ColumnScope.() -> Unit = {
        SectionTitle("Studies")
    }
}
