/*
 * Suspending wrapper returning the analyst service's pending result unchanged.
 */
package `fun`.harshit.keelmoney.insights

suspend fun analystPending(service: AnalystService) = service.pending()
