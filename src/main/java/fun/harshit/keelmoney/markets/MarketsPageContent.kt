/*
 * Renders the Markets page as one lazy list, with even spacing between items and vertical padding.
 * The list is filled from one of four item builders, chosen on each composition from sub and page.
 * Only the sub-page builder receives onPage, so navigation started from list items goes back
 * through the caller.
 */
package `fun`.harshit.keelmoney.markets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.Spacing.small as itemSpacing
import `fun`.harshit.keelmoney.markets.ui.backtestItems
import `fun`.harshit.keelmoney.markets.ui.marketsItems
import `fun`.harshit.keelmoney.markets.ui.plotItems
import `fun`.harshit.keelmoney.markets.ui.strategiesItems

internal class MarketsPageContent(
    private val sub: String?,
    private val onPage: (String) -> Unit,
    private val page: String?,
) {
    @Composable
    fun Content() {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(vertical = itemSpacing),
            verticalArrangement = Arrangement.spacedBy(itemSpacing),
        ) {
            itemsFor(this, sub, page)
        }
    }

    /**
     * sub takes priority over page, so sub "x" with page "backtest" still shows marketsItems. A
     * null page matches neither string, and a null or unknown page falls through to plotItems.
     */
    private fun itemsFor(items: LazyListScope, sub: String?, page: String?) {
        when {
            sub != null -> items.marketsItems(sub, onPage)
            page.equals("backtest") -> items.backtestItems()
            page.equals("strategies") -> items.strategiesItems()
            else -> items.plotItems()
        }
    }
}
