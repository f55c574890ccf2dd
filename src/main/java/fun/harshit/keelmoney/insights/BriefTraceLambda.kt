/*
 * Shows the overview's trace entries as a list inside one lazy item.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.BriefTraceLambda(v: Overview) {
    TraceList(v.trace)
}
