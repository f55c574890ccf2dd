/*
 * Holds fixed composable blocks for the insights events screen as object vals, created once and
 * shared. Two take an EventList or EventDetail and draw nothing. Three need a ColumnScope receiver
 * and emit a heading or a note.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import app.ui.TextLabel as EmptyNote

/** Shared composable lambdas used by InsightsEvents. */
object `ComposableSingletons$InsightsEventsKt` {

    internal val lambda_1: @Composable (EventList) -> Unit = { }

    internal val lambda_2: @Composable (EventDetail) -> Unit = { }

    internal val lambda_3: @Composable ColumnScope.() -> Unit = {
        SectionTitle("When the market was already moving")
    }

    internal val lambda_4: @Composable ColumnScope.() -> Unit = {
        SectionTitle("What happened in India")
    }

    /**
     * EmptyNote is app.ui.TextLabel imported under another name.
     */
    internal val lambda_5: @Composable ColumnScope.() -> Unit = {
        EmptyNote("No past releases are stored for this event yet.")
    }
}
