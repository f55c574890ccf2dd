package `fun`.harshit.keelmoney.markets.data

/**
 * Same tok_ key that paperStoredToken reads; returns commit's success flag.
 */
private suspend fun paperConfirmLive(id: String, token: String): Boolean {
    return Paper.vault.edit().putString("tok_$id", token).commit()
}
