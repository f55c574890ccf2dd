package `fun`.harshit.keelmoney.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.SpacingScale
import design.StyledCard
import `fun`.harshit.keelmoney.data.Txn

/**
 * Shows a transaction's details inside a card titled "Details", padded vertically by the shared
 * gap.
 */
private class TxnDetailBody(private val t: Txn) {
    @Composable
    operator fun invoke() {
        StyledCard(
            modifier = Modifier.padding(vertical = SpacingScale.gap),
            title = "Details",
        ) {
            TxnDetailContent(t)
        }
    }
}
