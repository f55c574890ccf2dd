package `fun`.harshit.keelmoney.markets.ui

import app.ui.*

/**
 * Plain data holder; params and lines keep their list order.
 */
public class IndInfo(
    val type: String, val title: String, val cat: String,
    val params: List<Triple<String, String, String>>, val lines: List<String>, val help: String)
