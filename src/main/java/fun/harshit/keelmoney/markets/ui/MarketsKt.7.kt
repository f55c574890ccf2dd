package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.lazy.LazyListScope

/** Adds the markets hub as one item of a lazy list. */
fun LazyListScope.marketsItems(sub: String? = null, onSub: ((String) -> Unit)? = null) {
    item { MarketsHub(sub, onSub) }
}
