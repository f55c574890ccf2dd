/*
 * Maps the theme's spacing steps onto many alias names. Letters A to E stand for large, medium,
 * small, extraLarge and extraSmall. Every alias except xxs reads AppTheme.current() on each
 * access, so the values follow the active theme.
 */
package app.ui

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object SpacingScale {
    /**
     * A constant 2dp that ignores the theme; xxs returns it.
     */
    val spacingExtraSmall: Dp = 2.dp

    fun getSpacingA(): Dp {
        return AppTheme.current().spacing.large
    }

    fun getSpacingB(): Dp {
        return AppTheme.current().spacing.medium
    }

    fun getSpacingC(): Dp {
        return AppTheme.current().spacing.small
    }

    fun getSpacingD(): Dp {
        return AppTheme.current().spacing.extraLarge
    }

    fun getSpacingE(): Dp {
        return AppTheme.current().spacing.extraSmall
    }

    fun large(): Dp = getSpacingA()

    fun medium(): Dp = getSpacingB()

    fun small(): Dp = getSpacingC()

    /**
     * Custom getters rather than stored values, so each read picks up the current theme.
     */
    val tight: Dp get() = getSpacingE()

    // The steps under the names the Insights screens read.
    val xxs: Dp get() = spacingExtraSmall
    val xs: Dp get() = getSpacingE()
    val sm: Dp get() = getSpacingC()
    val md: Dp get() = getSpacingB()
    val lg: Dp get() = getSpacingA()
    val xl: Dp get() = getSpacingD()
    val spaceXS: Dp get() = getSpacingE()
    val spaceSM: Dp get() = getSpacingC()
    val spaceMD: Dp get() = getSpacingB()
    val spaceLG: Dp get() = getSpacingA()
    val spacingSmall: Dp get() = getSpacingC()
    val spacingMedium: Dp get() = getSpacingB()
    val spacingLarge: Dp get() = getSpacingA()
    val spacingExtraLarge: Dp get() = getSpacingD()
    /**
     * rowGap and itemGap are the small step; stackGap, blockGap and sectionGap are the medium
     * step.
     */
    val rowGap: Dp get() = getSpacingC()
    val itemGap: Dp get() = getSpacingC()
    val stackGap: Dp get() = getSpacingB()
    val blockGap: Dp get() = getSpacingB()
    val sectionGap: Dp get() = getSpacingB()
}
