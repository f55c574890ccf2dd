package `fun`.harshit.keelmoney.markets.data

/**
 * One configured indicator instance: an [Indicators] calc type plus its parameter vector.
 * Encoded as `CALC` or `CALC/p1/p2/..`; several instances are joined with `;`.
 */
class Inst(val type: String, val params: List<Double>) {
    /**
     * Whole values lose ".0", so 14.0 is written "14" while 2.5 stays "2.5".
     */
    fun encode(): String = (listOf(type) + params.map { if (it == it.toLong().toDouble()) it.toLong().toString() else it.toString() }).joinToString("/")

    companion object {
        /** `;`-separated string -> instances. A bare CALC with no `/` params gets that calc's pDefaults. */
        fun decodeAll(csv: String): List<Inst> = csv.split(';').filter { !it.isBlank() }.mapNotNull { decode(it) }

        /** `CALC/p1/p2` -> Inst. null if the calc is unknown. Params are filled up from pDefaults. */
        fun decode(entry: String): Inst? {
            val parts = entry.split('/')
            // A "srv:" entry keeps exactly the params it carries, without pDefaults.
            if (parts[0].startsWith(ServerIndicators.PREFIX))
                // Non-numeric parts are dropped rather than failing.
                return Inst(parts[0], parts.subList(1, parts.size).mapNotNull { it.toDoubleOrNull() })
            val spec = Indicators.spec(parts[0]) ?: return null
            val explicit = parts.subList(1, parts.size).mapNotNull { it.toDoubleOrNull() }
            // Explicit params fill slots by index, and pDefaults fill the rest. Defaults [14,2]
            // with "X/20" give [20,2]. Extras beyond pDefaults are dropped, and non-numeric parts
            // are removed first, which shifts later values.
            return Inst(spec.type, spec.pDefaults.mapIndexed { i, d -> explicit.getOrElse(i) { d } })
        }

        fun encodeAll(insts: List<Inst>): String = insts.joinToString(";") { it.encode() }
    }
}
