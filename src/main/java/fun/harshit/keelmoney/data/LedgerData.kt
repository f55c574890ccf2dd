package `fun`.harshit.keelmoney.data

// The fetched payload: the transactions list plus the server's subscriptions.
class LedgerData(
    val txns: List<Txn>,
    val subs: List<ServerSub>,
    val stale: Boolean,
)
