/*
 * Suspending wrapper that forwards a question to the analyst service.
 */
package `fun`.harshit.keelmoney.insights

suspend fun analystAsk(service: AnalystService, question: String) = service.ask(question)
