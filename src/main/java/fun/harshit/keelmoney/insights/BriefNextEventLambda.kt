/*
 * Shows the next event strip and reports the event's id when it is tapped.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun LazyItemScope.BriefNextEventLambda(nextEvent: EventItem, nowMs: Long, onEvent: (String) -> Unit) {
    // remember is keyed on onEvent and nextEvent, so the click lambda is rebuilt only when either
    // one changes.
    NextEventStrip(nextEvent, nowMs, remember(onEvent, nextEvent) { { onEvent(nextEvent.id) } })
}
