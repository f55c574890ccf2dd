package `fun`.harshit.keelmoney.markets.data

/** Server-computed indicator from /actions/markets/indicators. */
class SrvInd(val name: String, val title: String, val category: String, val description: String, val params: List<SrvParam>)
