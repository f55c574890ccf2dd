package `fun`.harshit.keelmoney.markets.data

/**
 * Result carries commit's success flag; any thrown exception becomes a failed Result.
 */
private suspend fun paperClearToken(id: String): Result<Boolean> = runCatching {
    Paper.vault.edit().remove("tok_$id").commit()
}
