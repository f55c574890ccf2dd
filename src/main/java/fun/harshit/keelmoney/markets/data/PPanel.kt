package `fun`.harshit.keelmoney.markets.data

// a dashboard panel; all fields after `ds` are optional and fall back to defaults.
data class PPanel(
    val id: String,
    val title: String,
    val type: String,
    val ds: String,
    val query: String = "",
    val path: String = "",
    val x: String = "",
    val y: String = "",
    val unit: String = "",
    val min: String = "",
    val max: String = "",
    val thresholds: String = "",
    val refresh: Int = 15,
    val size: Int = 1,
    val tpl: String = "",
    val range: String = "",
)
