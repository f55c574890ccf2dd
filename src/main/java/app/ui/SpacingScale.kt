package app.ui

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object SpacingScale {
    val spacingExtraSmall: Dp = 2.dp

    /**
     * The letters do not follow size: A is large, B medium, C small, D extraLarge and E
     * extraSmall. Each reads the current theme.
     */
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

    val tight: Dp get() = getSpacingE()
}
