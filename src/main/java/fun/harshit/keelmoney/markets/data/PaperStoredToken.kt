package `fun`.harshit.keelmoney.markets.data

/**
 * Missing, blank or unreadable tokens all come back as null.
 */
private suspend fun paperStoredToken(id: String): String? =
    runCatching { Paper.vault.getString("tok_$id", null)?.ifBlank { null } }.getOrNull()
