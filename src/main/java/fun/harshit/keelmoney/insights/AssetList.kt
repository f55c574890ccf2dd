package `fun`.harshit.keelmoney.insights

/**
 * Assets shown in the market list. A row is an [Asset] tagged with
 * its [groupId], drawn from the overview's groups.
 */
object AssetList {
    /** An asset plus the group it's shown under (and search [aliases]). */
    data class Row(val groupId: String, val asset: Asset, val aliases: List<String> = emptyList())

    /** All assets in the overview's groups, in group order, deduped by symbol. */
    fun all(o: Overview?): List<Row> {
        val rows = o?.let { ov ->
            GroupMeta.sorted(ov.groups)
                .flatMap { g -> g.assets.map { Row(g.id, it) } }
        }.orEmpty()
        /**
         * Keeps the first row per symbol, so an asset in several groups stays under the earliest
         * group.
         */
        return rows.distinctBy { it.asset.symbol }
    }

    /**
     * Rows for the synced [syms], ordered by group then name. Each uses the asset
     * of its overview row when there is one; otherwise a ticker-only asset is built
     * from the symbol info. No synced assets → [all].
     */
    fun fromSymbols(syms: List<SymbolInfo>?, o: Overview?): List<Row> {
        if (syms.isNullOrEmpty()) return all(o)
        // Symbols are already unique after all(), so no row is overwritten here.
        val byKey = all(o).associateBy { it.asset.symbol }
        return syms.sortedWith(
            compareBy<SymbolInfo>(
                // Groups missing from the known order sort last.
                { s -> GroupMeta.order.indexOf(s.group).let { i -> if (i < 0) GroupMeta.order.size else i } },
                { s -> s.name },
            )
        ).map { k ->
            val asset = byKey[k.id]?.asset
                ?: Asset(k.id, k.name, null, null, null, null, null, null, emptyList(), emptyList())
            // Group and aliases come from the symbol info even when the asset comes from the
            // overview.
            Row(k.group, asset, k.aliases)
        }.distinctBy { it.asset.symbol }
    }

    /**
     * Intervals to plot/read for the asset with [id]. When the asset has specific
     * intervals that appear in [all], offer exactly those (in the order of [all]);
     * otherwise fall back to [all]. No persisted assets → [all].
     */
    fun intervalsFor(syms: List<SymbolInfo>?, id: String, all: List<String>): List<String> {
        // Scope is null when the asset is unknown, has no intervals, or none of its intervals is
        // in all.
        val scope = syms?.find { it.id == id }?.intervals
            ?.filter { it in all }
            ?.takeIf { it.isNotEmpty() }
        // Filtering all rather than scope keeps the order of all, e.g. all [1h, 1d] with scope
        // [1d, 1h] gives [1h, 1d].
        return if (scope == null) all else all.filter { it in scope }
    }

    /** One-line summary of an asset: name, price, day change and RSI when known. */
    fun summaryLine(a: Asset): String = buildString {
        append("${a.name}, ${Fmt.price(a.last)}")
        a.change1d?.let { append(", ${Fmt.pct(it)} today") }
        a.rsi14?.let { append(", RSI ${Math.round(it)}") }
    }

    /** Filter [rows] by a ticker / name / alias query, ignoring case. */
    fun filter(rows: List<Row>, q: String): List<Row> {
        // A blank or whitespace-only query returns every row.
        val needle = q.trim()
        if (needle.isEmpty()) return rows
        return rows.filter {
            it.asset.symbol.contains(needle, ignoreCase = true) ||
                it.asset.name.contains(needle, ignoreCase = true) ||
                it.aliases.any { a -> a.contains(needle, ignoreCase = true) }
        }
    }
}
