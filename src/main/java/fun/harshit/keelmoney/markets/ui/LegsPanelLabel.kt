/*
 * Draws one leg's label, tinted by legColor, the same colour as that leg's chip dot.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.Composable
import app.ui.AppTheme
import `fun`.harshit.keelmoney.markets.data.PaperLeg
import app.ui.*

/** Leg colour marker shown in LegsPanel. */
class LegsPanelLabel(private val leg: PaperLeg) {
    @Composable
    operator fun invoke() {
        // The leg supplies only its colour here.
        labelText(badgeColor = legColor(leg))
    }
}
