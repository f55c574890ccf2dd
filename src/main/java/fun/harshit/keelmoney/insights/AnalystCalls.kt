/*
 * Suspending wrappers that forward each call unchanged to AnalystService and return its result.
 */
package `fun`.harshit.keelmoney.insights

internal suspend fun loadPending(svc: AnalystService) =
    svc.pending()

internal suspend fun flushPending(svc: AnalystService) =
    svc.flushPending()

internal suspend fun loadHistory(svc: AnalystService) =
    svc.history()
