package `fun`.harshit.keelmoney.markets.ui

/** Title, description and parameter names with their defaults. */
internal class EditInfo(val title: String, val about: String, val pNames: List<String>, val pDefaults: List<Double>)
