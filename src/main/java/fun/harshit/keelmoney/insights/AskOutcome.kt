/*
 * Ask results: started with an id, queued, no server, or failed with a message.
 */
package `fun`.harshit.keelmoney.insights

/** Outcome of one interactive ask. */
sealed class AskOutcome {
    class Started(val id: String) : AskOutcome()
    object Queued : AskOutcome()
    object NoServer : AskOutcome()
    class Failed(val message: String) : AskOutcome()
}
