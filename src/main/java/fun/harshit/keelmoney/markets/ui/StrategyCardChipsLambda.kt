/*
 * Emits the chips for a strategy card's flow row: an accent-coloured chip for the execution text,
 * then one chip per leg, with its label and colour from legChip and legColor.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import app.ui.AppTheme as ThemeTokens
import `fun`.harshit.keelmoney.markets.data.PaperLeg
import `fun`.harshit.keelmoney.markets.data.PaperStrategy
import app.ui.*

@OptIn(ExperimentalLayoutApi::class)
internal class StrategyCardChipsLambda(
    private val strategy: PaperStrategy,
    private val legs: List<PaperLeg>
) {
    @Composable
    operator fun invoke(rowScope: FlowRowScope) {
        // An empty or whitespace-only execution string produces no chip.
        if (!strategy.execution.isBlank()) {
            SmallChip(strategy.execution, ThemeTokens.current().accent)
        }
        // Leg chips only for multi-leg strategies
        if (legs.size > 1) {
            // Legs keep their list order; for example, three legs give three chips after any
            // execution chip.
            for (leg in legs) {
                SmallChip(legChip(leg), legColor(leg))
            }
        }
    }
}
