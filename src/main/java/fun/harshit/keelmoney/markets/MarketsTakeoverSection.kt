/*
 * Wraps the takeover banner in a card titled "Keel Markets", set one medium spacing below the
 * content above it. The flag and the callback pass straight through to the banner. The banner
 * holds no state, so it is built and invoked again on each recomposition inside the card's
 * content.
 */
package `fun`.harshit.keelmoney.markets

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.ComposeHelpers.StyledCard as Section
import app.ui.Spacing.medium as sectionSpacing

/**
 * The Keel Markets section with its single takeover banner.
 */
internal class MarketsTakeoverSection(
    private val on: Boolean,
    private val onOpen: (String) -> Unit,
) {
    @Composable
    operator fun invoke() {
        Section(
            Modifier.padding(top = sectionSpacing),
            "Keel Markets",
            padding = NoMargin,
        ) {
            MarketsTakeoverBanner(
                on = on,
                onOpen = onOpen,
            )()
        }
    }
}
