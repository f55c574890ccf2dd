/*
 * Wraps SpentHero as a lazy list item, padding it horizontally by the resolved screen spacing and
 * vertically by the spacing-C step.
 */
package `fun`.harshit.keelmoney.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.ScreenDimens
import app.ui.SpacingScale

internal class OverviewSpentHeroBlock(private val c: MoneyCtx) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SpentHero(c, Modifier.padding(horizontal = ScreenDimens.resolveSpacing(), vertical = SpacingScale.getSpacingC()))
    }
}
