package `fun`.harshit.keelmoney.markets

import kotlinx.coroutines.CoroutineScope

/**
 * Resolves the token the mini-ticker needs for its prices.
 */
internal class MarketsMiniTickerToken : suspend CoroutineScope.() -> Any? {
    /**
     * The coroutine scope is not used. The token comes from MarketsEnv alone.
     */
    override suspend fun invoke(p1: CoroutineScope): Any? = MarketsEnv.resolveToken()
}
