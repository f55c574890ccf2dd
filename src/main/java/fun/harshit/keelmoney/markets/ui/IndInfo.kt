package `fun`.harshit.keelmoney.markets.ui

import J1.s_2

/**
 * Plain data holder; params and lines keep their list order.
 */
public class IndInfo(
    val type: String, val title: String, val cat: String,
    val params: List<s_2>, val lines: List<String>, val help: String)
