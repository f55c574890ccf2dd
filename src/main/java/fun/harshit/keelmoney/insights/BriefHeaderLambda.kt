package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.ui.AppTheme

@Composable
private fun LazyItemScope.BriefHeaderLambda(v: Overview) {
    // Wraps the headline and date in the theme's clickable card.
    AppTheme.ClickableCard {
        BriefHeaderContentLambda(v)
    }
}
