/*
 * Holds fixed user-facing texts; InsightsPolicy returns NO_SERVER_TITLE for 404 and 501 errors.
 */
@file:JvmName("InsightsMathKt")

package `fun`.harshit.keelmoney.insights

const val DISCLAIMER = "Educational analysis, not financial advice. Past reactions do not guarantee future ones."

const val FRED_NOTICE = "This product uses the FRED® API but is not endorsed or certified by the Federal Reserve Bank of St. Louis."

const val NO_SERVER_TITLE = "Your server does not have market insights yet"
