/*
 * Holds two composable blocks for the month view: one draws nothing for a Month, the other puts a
 * Studies heading in a column.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

/** Shared composable lambdas used by InsightsMonth. */
object `ComposableSingletons$InsightsMonthKt` {

    internal val lambda_1: @Composable (Month) -> Unit = { }

    internal val lambda_2: @Composable ColumnScope.() -> Unit = {
        SectionTitle("Studies")
    }
}
