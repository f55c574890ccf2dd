/*
 * Runs Takeover.handBack with a ProviderLink and an AndroidLocal, both built from the same
 * context, and returns its outcome as a suspend block for withContext.
 */
package `fun`.harshit.keelmoney.markets

import android.content.Context
import `fun`.harshit.keelmoney.markets.handover.Takeover
import kotlinx.coroutines.CoroutineScope

internal class TakeoverHandBack(
    private val ctx: Context,
) : suspend CoroutineScope.() -> Takeover.Outcome {
    override suspend fun invoke(p1: CoroutineScope): Takeover.Outcome = Takeover.handBack(
        Takeover.ProviderLink(ctx),
        Takeover.AndroidLocal(ctx),
    )
}
