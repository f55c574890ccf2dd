/*
 * Suspending wrapper returning the analyst service's history result unchanged.
 */
package `fun`.harshit.keelmoney.insights

suspend fun analystHistory(service: AnalystService) = service.history()
