package `fun`.harshit.keelmoney.markets.data

/** One indicator row with its parameter names and defaults. */
class Spec(
    val type: String, val name: String, val group: String, val overlay: Boolean,
    val about: String, val pNames: List<String> = emptyList(), val pDefaults: List<Double> = emptyList(),
)
