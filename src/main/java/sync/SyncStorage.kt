package sync

/** The markets code's name for [Store]: the key/value store that MarketsStore wraps. */
typealias SyncStorage = Store
