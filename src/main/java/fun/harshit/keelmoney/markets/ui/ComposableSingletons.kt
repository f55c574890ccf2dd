/*
 * Holds fixed UI lambdas in one singleton object per screen. Each field is built once, when its
 * object is first used, by calling T.b_2 with an integer key, the lambda and false. Most lambdas
 * are thin wrappers: a guard on the changed argument, then one call such as BacktestTab, PlotHome,
 * StrategiesTab or an H1.Z1_2 helper. The longest are in the Markets object. One turns a Depth
 * into a spread and imbalance line plus bid and ask columns with cumulative bars. The other turns
 * a list of Trade into a buy/sell line and timed rows. No lambda keeps state between calls.
 */
package `fun`.harshit.keelmoney.markets.ui

import `fun`.harshit.keelmoney.markets.data.Depth
import `fun`.harshit.keelmoney.markets.data.Trade
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Backtest screen lambdas: a tab wrapper, a status line and a panel button wrapper.
 */
internal object `ComposableSingletons$BacktestUiKt` {
    /**
     * Takes three arguments and ignores the first. When changed masked with 0x11 equals 16 and C()
     * on the composer returns true, it calls R() and returns without calling BacktestTab.
     */
    internal val lambda_1: W1.f_2 = T.b_2(1506143821, W1.f_2 { _, composer, changed ->
        if (((changed as Number).toInt() and 0x11) == 16) {
            val composerImpl = composer as L.q_2
            if (composerImpl.C()) {
                composerImpl.R()
                return@f_2 J1.H_2.a
            }
        }
        // BacktestTab gets 0 as its second argument, as does every screen or button that a wrapper
        // in this file calls.
        BacktestTab(composer as L.m_2, 0)
        J1.H_2.a
    }, false)

    /**
     * Unlike its neighbours, this lambda has no guard. It ignores its first and third arguments
     * and calls H1.Z1_2.F with the fixed status text on every invocation.
     */
    internal val lambda_2: W1.f_2 = T.b_2(-2131079983, W1.f_2 { _, composer, _ ->
        H1.Z1_2.F(null, "Running on the server\u2026", composer as L.m_2, 48)
        J1.H_2.a
    }, false)

    /**
     * Two-argument form: the guard masks changed with 3 and compares with 2, rather than the 0x11
     * and 16 used by the three-argument lambdas.
     */
    internal val lambda_3: W1.e_2 = T.b_2(-1132289818, W1.e_2 { composer, changed ->
        if (((changed as Number).toInt() and 3) == 2) {
            val composerImpl = composer as L.q_2
            if (composerImpl.C()) {
                composerImpl.R()
                return@e_2 J1.H_2.a
            }
        }
        PanelExpandButton(composer as L.m_2, 0)
        J1.H_2.a
    }, false)
}

/**
 * Chart control lambdas: two calls to H1.Z1_2.y that share every argument but the first two.
 */
internal object `ComposableSingletons$ChartControlsKt` {
    /**
     * Calls H1.Z1_2.y with H1.B2.a() and a null label. lambda_2 below differs only in passing
     * H1.B2.f() and the label "Current", keeping color H1.w3.a().m and the trailing 48 and 20.
     */
    internal val lambda_1: W1.e_2 = T.b_2(809985465, W1.e_2 { composer, changed ->
        if (((changed as Number).toInt() and 3) == 2) {
            val composerImpl = composer as L.q_2
            if (composerImpl.C()) {
                composerImpl.R()
                return@e_2 J1.H_2.a
            }
        }
        H1.Z1_2.y(H1.B2.a(), null, null, H1.w3.a().m, 0.0f, composer as L.m_2, 48, 20)
        J1.H_2.a
    }, false)

    internal val lambda_2: W1.e_2 = T.b_2(913227306, W1.e_2 { composer, changed ->
        if (((changed as Number).toInt() and 3) == 2) {
            val composerImpl = composer as L.q_2
            if (composerImpl.C()) {
                composerImpl.R()
                return@e_2 J1.H_2.a
            }
        }
        H1.Z1_2.y(H1.B2.f(), "Current", null, H1.w3.a().m, 0.0f, composer as L.m_2, 48, 20)
        J1.H_2.a
    }, false)
}

/**
 * Alerts screen: one guarded call to H1.Z1_2.Q.
 */
internal object `ComposableSingletons$MarketAlertsKt` {
    internal val lambda_1: W1.e_2 = T.b_2(186302991, W1.e_2 { composer, changed ->
        if (((changed as Number).toInt() and 3) == 2) {
            val composerImpl = composer as L.q_2
            if (composerImpl.C()) {
                composerImpl.R()
                return@e_2 J1.H_2.a
            }
        }
        // Every call in this file that passes a float list to H1.Z1_2.Q gives the list's length as
        // its fourth argument, here 2 for two entries. Keep the two in step when editing the list.
        H1.Z1_2.Q(K1.r_2.H(arrayOf<Float>(0.8f, 0.5f)), null, 0.0f, 2, 3120, composer as L.m_2, 5)
        J1.H_2.a
    }, false)
}

/**
 * Board screen lambdas: two guarded calls to H1.Z1_2.Q with the same modifier and four-entry
 * lists.
 */
internal object `ComposableSingletons$MarketBoardsKt` {
    internal val lambda_1: W1.e_2 = T.b_2(-1036136868, W1.e_2 { composer, changed ->
        if (((changed as Number).toInt() and 3) == 2) {
            val composerImpl = composer as L.q_2
            if (composerImpl.C()) {
                composerImpl.R()
                return@e_2 J1.H_2.a
            }
        }
        // The modifier built here is identical in both lambdas of this object. Only the last two
        // list entries differ between them: 1.0, 0.6 here and 0.8, 1.0 below.
        val modifier = androidx.compose.foundation.layout.a_2.m(X.q_2.Companion, 0.0f, H1.q_2.b(), 0.0f, 0.0f, 13)
        H1.Z1_2.Q(
            K1.r_2.H(arrayOf<Float>(0.4f, 1.0f, 1.0f, 0.6f)),
            modifier,
            0.0f,
            4,
            3120,
            composer as L.m_2,
            4
        )
        J1.H_2.a
    }, false)

    internal val lambda_2: W1.e_2 = T.b_2(-633223832, W1.e_2 { composer, changed ->
        if (((changed as Number).toInt() and 3) == 2) {
            val composerImpl = composer as L.q_2
            if (composerImpl.C()) {
                composerImpl.R()
                return@e_2 J1.H_2.a
            }
        }
        val modifier = androidx.compose.foundation.layout.a_2.m(X.q_2.Companion, 0.0f, H1.q_2.b(), 0.0f, 0.0f, 13)
        H1.Z1_2.Q(
            K1.r_2.H(arrayOf<Float>(0.4f, 1.0f, 0.8f, 1.0f)),
            modifier,
            0.0f,
            4,
            3120,
            composer as L.m_2,
            4
        )
        J1.H_2.a
    }, false)
}

/**
 * Markets screen lambdas: guarded list calls plus the order book and recent trades lambdas.
 */
internal object `ComposableSingletons$MarketsKt` {
    internal val lambda_1: W1.e_2 = T.b_2(488566324, W1.e_2 { composer, changed ->
        if (((changed as Number).toInt() and 3) == 2) {
            val composerImpl = composer as L.q_2
            if (composerImpl.C()) {
                composerImpl.R()
                return@e_2 J1.H_2.a
            }
        }
        // Unlike most list calls, this one passes a third argument from H1.q_2.d() and 0 as its
        // last argument. The six-entry list goes with a fourth argument of 6.
        val modifier = androidx.compose.foundation.layout.a_2.m(X.q_2.Companion, 0.0f, H1.q_2.b(), 0.0f, 0.0f, 13)
        val spacing = H1.q_2.d()
        H1.Z1_2.Q(
            K1.r_2.H(arrayOf<Float>(0.5f, 0.3f, 1.0f, 1.0f, 1.0f, 0.7f)),
            modifier,
            spacing,
            6,
            3120,
            composer as L.m_2,
            0
        )
        J1.H_2.a
    }, false)

    internal val lambda_2: W1.e_2 = T.b_2(-1267604616, W1.e_2 { composer, changed ->
        if (((changed as Number).toInt() and 3) == 2) {
            val composerImpl = composer as L.q_2
            if (composerImpl.C()) {
                composerImpl.R()
                return@e_2 J1.H_2.a
            }
        }
        // Same call shape as the board lambdas, but the modifier takes H1.q_2.c() where lambda_1
        // takes H1.q_2.b().
        val modifier = androidx.compose.foundation.layout.a_2.m(X.q_2.Companion, 0.0f, H1.q_2.c(), 0.0f, 0.0f, 13)
        H1.Z1_2.Q(
            K1.r_2.H(arrayOf<Float>(0.6f, 1.0f, 1.0f, 0.8f)),
            modifier,
            0.0f,
            4,
            3120,
            composer as L.m_2,
            4
        )
        J1.H_2.a
    }, false)

    // Order book: summary line, then bid and ask columns with cumulative depth bars
    internal val lambda_3: W1.f_2 = T.b_2(951986444, W1.f_2 { depthArg, composerArg, _ ->
        val depth = depthArg as Depth
        val composer = composerArg as L.m_2
        // bids and asks hold what K1.q_2.x0 returns for each side with 12. The summary text calls
        // these the top 12 levels, and every total, bar and row below works only on these two
        // lists.
        val bids: List<*> = K1.q_2.x0(depth.bids, 12)
        val asks: List<*> = K1.q_2.x0(depth.asks, 12)
        // Sums field c of each level, which the rows below show as size; field b is shown as
        // price. Both are read through Number, so any numeric type converts to Double.
        var bidVolume = 0.0
        val bidIterator = bids.iterator()
        while (bidIterator.hasNext()) {
            bidVolume += ((bidIterator.next() as J1.k_2).c as Number).toDouble()
        }
        var askVolume = 0.0
        val askIterator = asks.iterator()
        while (askIterator.hasNext()) {
            askVolume += ((askIterator.next() as J1.k_2).c as Number).toDouble()
        }
        // The first entry of each list sets the spread. K1.q_2.d0 is cast to a nullable type, so
        // an empty side counts as price 0.0. First ask 101.0 and first bid 100.0 give spread 1.0;
        // with no asks and first bid 100.0 it is -100.0.
        val firstAsk = K1.q_2.d0(asks) as J1.k_2?
        val firstAskPrice = if (firstAsk != null) (firstAsk.b as Number).toDouble() else 0.0
        val firstBid = K1.q_2.d0(bids) as J1.k_2?
        val spread = firstAskPrice - (if (firstBid != null) (firstBid.b as Number).toDouble() else 0.0)
        // mid averages the same first ask and first bid again: 101.0 and 100.0 give 100.5. With
        // both sides empty it is 0.0, which leaves the percent text empty below.
        val midAsk = K1.q_2.d0(asks) as J1.k_2?
        val midAskPrice = if (midAsk != null) (midAsk.b as Number).toDouble() else 0.0
        val midBid = K1.q_2.d0(bids) as J1.k_2?
        val midBidPrice = if (midBid != null) (midBid.b as Number).toDouble() else 0.0
        val mid = (midAskPrice + midBidPrice) / 2
        val totalVolume = askVolume + bidVolume
        // bidShare is the bid side's percentage of the combined size. Bid volume 30 and ask volume
        // 10 give 75.0, printed as "75" and "25". When both totals are zero it falls back to an
        // even 50.
        val bidShare: Double = if (totalVolume > 0.0) bidVolume / totalVolume * 100 else 50.0
        val spreadText = price(spread)
        // With spread 1.0 and mid 100.5, 1.0 / 100.5 * 100 is about 0.995, giving " (0.995%)".
        // String.format uses the default locale, so the decimal separator can differ by device.
        val spreadPercent = if (mid > 0.0) String.format(" (%.3f%%)", spread / mid * 100) else ""
        // %.0f rounds half up, and askShareText uses 100 minus the unrounded share. So 62.5 and
        // 37.5 print as 63 and 38, and the two shown figures can add to 101.
        val bidShareText = String.format("%.0f", bidShare)
        val askShareText = String.format("%.0f", 100 - bidShare)
        H1.l2_2.c(
            "Spread $spreadText$spreadPercent   \u00b7   bids $bidShareText% / asks $askShareText% of the top 12 levels",
            androidx.compose.foundation.layout.a_2.m(X.q_2.Companion, 0.0f, H1.q_2.c(), 0.0f, H1.q_2.e(), 5),
            0L,
            composer,
            0,
            4
        )
        // Running totals per side: sizes 2, 3 and 4 give [2, 5, 9]. Each list has one entry per
        // level in list order, so bidCumulative[i] belongs to the i-th bid row drawn below.
        val bidCumulative = ArrayList<Double>(K1.s_2.N(bids, 10))
        var bidRunning = 0.0
        for (item in bids) {
            bidRunning += ((item as J1.k_2).c as Number).toDouble()
            bidCumulative.add(bidRunning)
        }
        val askCumulative = ArrayList<Double>(K1.s_2.N(asks, 10))
        var askRunning = 0.0
        val askCumulativeIterator = asks.iterator()
        while (askCumulativeIterator.hasNext()) {
            askRunning += ((askCumulativeIterator.next() as J1.k_2).c as Number).toDouble()
            askCumulative.add(askRunning)
        }
        // maxCumulative is the larger side's total, so the deeper side's last bar gets fraction
        // 1.0. An empty side contributes 1.0 instead. Bids totalling 0.4 with no asks give divisor
        // 1.0, so the longest bid bar is 0.4 rather than 1.0.
        val lastBidCumulative = K1.q_2.j0(bidCumulative) as Double?
        val lastBidTotal = lastBidCumulative ?: 1.0
        val lastAskCumulative = K1.q_2.j0(askCumulative) as Double?
        val maxCumulative = Math.max(lastBidTotal, lastAskCumulative ?: 1.0)

        // Outer row holding both columns
        val companion = X.q_2.Companion
        // Every node from here on follows one sequence. Read P and n(), call b0(), then call
        // either m(nodeFactory) or k0() depending on O. Then write the measure policy, locals, key
        // hash and materialized modifier, in that order.
        val rowModifier = androidx.compose.foundation.layout.c_2.c(companion, 1.0f)
        val rowArrangement = s.l_2.g(H1.q_2.c())
        val rowPolicy = s.p0_2.a(rowArrangement, X.b_2.k, composer, 0)
        val composerImpl = composer as L.q_2
        // rowHash is read before b0(). The key-hash setter below runs only when O is true or M()
        // no longer equals this value.
        val rowHash = composerImpl.P
        val rowLocals = composerImpl.n()
        val rowMaterialized = X.a_2.d(composer, rowModifier)
        val nodeFactory = v0.j_2.b
        composerImpl.b0()
        if (composerImpl.O) {
            composerImpl.m(nodeFactory)
        } else {
            composerImpl.k0()
        }
        // These v0.j_2 setter values are reused as they are for the bids column nodes below.
        val setMeasurePolicy = v0.j_2.f
        L.d_2.W(composer, setMeasurePolicy, rowPolicy)
        val setLocals = v0.j_2.e
        L.d_2.W(composer, setLocals, rowLocals)
        val setKeyHash = v0.j_2.g
        if (composerImpl.O || composerImpl.M() != rowHash) {
            kotlin.jvm.internal.q_2.i(rowHash, composerImpl, rowHash, setKeyHash)
        }
        val setModifier = v0.j_2.d
        L.d_2.W(composer, setModifier, rowMaterialized)

        // Bids column
        val bidsColumnModifier = s.r0_2.a(companion, 1.0f)
        // Both columns are built from s.r0_2.a(companion, 1.0f), arrangement s.l_2.c and
        // startAlignment, so the bid and ask sides lay out alike.
        val columnArrangement = s.l_2.c
        val startAlignment = X.b_2.n
        val bidsColumnPolicy = s.w_2.a(columnArrangement, startAlignment, composer, 0)
        val bidsColumnHash = composerImpl.P
        val bidsColumnLocals = composerImpl.n()
        val bidsColumnMaterialized = X.a_2.d(composer, bidsColumnModifier)
        composerImpl.b0()
        if (composerImpl.O) {
            composerImpl.m(nodeFactory)
        } else {
            composerImpl.k0()
        }
        L.d_2.W(composer, setMeasurePolicy, bidsColumnPolicy)
        L.d_2.W(composer, setLocals, bidsColumnLocals)
        if (composerImpl.O || composerImpl.M() != bidsColumnHash) {
            kotlin.jvm.internal.q_2.i(bidsColumnHash, composerImpl, bidsColumnHash, setKeyHash)
        }
        L.d_2.W(composer, setModifier, bidsColumnMaterialized)
        // Bids use color o and asks use p in three places each: the header, the price text and the
        // bar tint. Recolouring a side means changing all three.
        val bidsColor = H1.w3.a().o
        val bidsTypography = H1.w3.a().y
        H.f2_2.b(
            "Bids",
            null,
            bidsColor,
            0L,
            null,
            null,
            null,
            0L,
            null,
            null,
            0L,
            0,
            false,
            0,
            0,
            null,
            bidsTypography.i,
            composer,
            6,
            0,
            65530
        )
        // X(-807762937) is balanced by the q(false) after the bid loop. The asks loop uses its own
        // key, -807738291, with its own closing q(false).
        composerImpl.X(-807762937)
        val centerVertically = X.b_2.l
        val boxScope = androidx.compose.foundation.layout.b_2.a
        val topStart = X.b_2.b
        val barShape = e0.o0_2.a
        // bidIndex starts at 0 and grows by one per level, so it indexes bidCumulative in step
        // with bids.
        var bidIndex = 0
        for (item in bids) {
            val nextBidIndex = bidIndex + 1
            // Reached only if the counter has wrapped past Int.MAX_VALUE.
            if (bidIndex < 0) {
                K1.r_2.M()
                throw NullPointerException()
            }
            val level = item as J1.k_2
            val levelPrice = (level.b as Number).toDouble()
            val levelSize = (level.c as Number).toDouble()
            val levelCompanion = X.q_2.Companion
            // Each level is a box whose first child is the bar and second the price and size row,
            // so the row draws over the bar.
            val boxModifier = androidx.compose.foundation.layout.c_2.g(
                androidx.compose.foundation.layout.c_2.c(levelCompanion, 1.0f),
                H1.q_2.d(),
                0.0f,
                2
            )
            val boxPolicy = s.q_2.e(topStart, false)
            val boxHash = composerImpl.P
            val boxLocals = composerImpl.n()
            val boxMaterialized = X.a_2.d(composer, boxModifier)
            val levelNodeFactory = v0.j_2.b
            composerImpl.b0()
            if (composerImpl.O) {
                composerImpl.m(levelNodeFactory)
            } else {
                composerImpl.k0()
            }
            val levelSetMeasurePolicy = v0.j_2.f
            L.d_2.W(composer, levelSetMeasurePolicy, boxPolicy)
            val levelSetLocals = v0.j_2.e
            L.d_2.W(composer, levelSetLocals, boxLocals)
            val levelSetKeyHash = v0.j_2.g
            if (composerImpl.O || composerImpl.M() != boxHash) {
                kotlin.jvm.internal.q_2.i(boxHash, composerImpl, boxHash, levelSetKeyHash)
            }
            val levelSetModifier = v0.j_2.d
            // The bar drawn next takes width fraction bidCumulative[bidIndex] / maxCumulative.
            // With [2, 5, 9] and divisor 9 the rows get about 0.22, 0.56 and 1.0. It is tinted
            // with color o at 0.22 and placed with X.b_2.g, while ask bars use X.b_2.e.
            L.d_2.W(composer, levelSetModifier, boxMaterialized)
            // Depth bar, right-aligned, at least 2% wide
            s.q_2.a(
                boxScope.a(
                    androidx.compose.foundation.a_2.b(
                        androidx.compose.foundation.layout.c_2.c(
                            boxScope.b(levelCompanion),
                            Q0.j_2.y(H1.Z1_2.D0((bidCumulative[bidIndex] / maxCumulative).toFloat()), 0.02f)
                        ),
                        e0.C_2.b(0.22f, H1.w3.a().o),
                        barShape
                    ),
                    X.b_2.g
                ),
                composer,
                0
            )
            // The level row uses s.l_2.a and centerVertically with 48, where the columns pass 0 to
            // their policy calls.
            val levelRowModifier = androidx.compose.foundation.layout.c_2.c(levelCompanion, 1.0f)
            val levelRowPolicy = s.p0_2.a(s.l_2.a, centerVertically, composer, 48)
            val levelRowHash = composerImpl.P
            val levelRowLocals = composerImpl.n()
            val levelRowMaterialized = X.a_2.d(composer, levelRowModifier)
            composerImpl.b0()
            if (composerImpl.O) {
                composerImpl.m(levelNodeFactory)
            } else {
                composerImpl.k0()
            }
            L.d_2.W(composer, levelSetMeasurePolicy, levelRowPolicy)
            L.d_2.W(composer, levelSetLocals, levelRowLocals)
            if (composerImpl.O || composerImpl.M() != levelRowHash) {
                kotlin.jvm.internal.q_2.i(levelRowHash, composerImpl, levelRowHash, levelSetKeyHash)
            }
            L.d_2.W(composer, levelSetModifier, levelRowMaterialized)
            // Price and size text both apply Kit.tabular to body style y.i, the same style the
            // asks column and trade rows use.
            val priceText = price(levelPrice)
            val priceColor = H1.w3.a().o
            val priceTypography = H1.w3.a().y
            val priceStyle = priceTypography.i.d(Kit.tabular)
            H.f2_2.b(
                priceText,
                s.r0_2.a(levelCompanion, 1.0f),
                priceColor,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                priceStyle,
                composer,
                0,
                0,
                65528
            )
            // vol runs for every level, but its result is kept only at 1000 or more. Smaller sizes
            // print with three decimals: 0.25 becomes "0.250", and 999.9996 becomes "1000.000".
            var sizeText = vol(levelSize)
            if (levelSize < 1000.0) {
                sizeText = String.format("%.3f", levelSize)
            }
            val sizeTypography = H1.w3.a().y
            val sizeStyle = sizeTypography.i.d(Kit.tabular)
            H.f2_2.b(
                sizeText,
                null,
                H1.w3.a().h,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                sizeStyle,
                composer,
                0,
                0,
                65530
            )
            // These two q(true) calls match the two b0() calls of this level, closing the row and
            // then the box.
            composerImpl.q(true)
            composerImpl.q(true)
            bidIndex = nextBidIndex
        }
        // q(false) matches X(-807762937) and q(true) the bids column's b0(). The outer row stays
        // open so the asks column becomes its second child.
        composerImpl.q(false)
        composerImpl.q(true)

        // Asks column
        val asksColumnModifier = s.r0_2.a(X.q_2.Companion, 1.0f)
        // The asks column repeats the bids column with color p and its own group key.
        // startAlignment and centerVertically are shared from the bids code above.
        val asksColumnArrangement = s.l_2.c
        val asksColumnPolicy = s.w_2.a(asksColumnArrangement, startAlignment, composer, 0)
        val asksColumnHash = composerImpl.P
        val asksColumnLocals = composerImpl.n()
        val asksColumnMaterialized = X.a_2.d(composer, asksColumnModifier)
        val asksNodeFactory = v0.j_2.b
        composerImpl.b0()
        if (composerImpl.O) {
            composerImpl.m(asksNodeFactory)
        } else {
            composerImpl.k0()
        }
        L.d_2.W(composer, v0.j_2.f, asksColumnPolicy)
        L.d_2.W(composer, v0.j_2.e, asksColumnLocals)
        val asksSetKeyHash = v0.j_2.g
        if (composerImpl.O || composerImpl.M() != asksColumnHash) {
            kotlin.jvm.internal.q_2.i(asksColumnHash, composerImpl, asksColumnHash, asksSetKeyHash)
        }
        L.d_2.W(composer, v0.j_2.d, asksColumnMaterialized)
        H.f2_2.b(
            "Asks",
            null,
            H1.w3.a().p,
            0L,
            null,
            null,
            null,
            0L,
            null,
            null,
            0L,
            0,
            false,
            0,
            0,
            null,
            H1.w3.a().y.i,
            composer,
            6,
            0,
            65530
        )
        composerImpl.X(-807738291)
        var askIndex = 0
        // Mirrors the bid loop. askCumulative must stay in the same order as asks, since askIndex
        // reads both lists.
        for (item in asks) {
            val nextAskIndex = askIndex + 1
            if (askIndex < 0) {
                K1.r_2.M()
                throw NullPointerException()
            }
            val level = item as J1.k_2
            val levelPrice = (level.b as Number).toDouble()
            val levelSize = (level.c as Number).toDouble()
            val levelCompanion = X.q_2.Companion
            val boxModifier = androidx.compose.foundation.layout.c_2.g(
                androidx.compose.foundation.layout.c_2.c(levelCompanion, 1.0f),
                H1.q_2.d(),
                0.0f,
                2
            )
            val boxPolicy = s.q_2.e(topStart, false)
            val boxHash = composerImpl.P
            val boxLocals = composerImpl.n()
            val boxMaterialized = X.a_2.d(composer, boxModifier)
            val levelNodeFactory = v0.j_2.b
            composerImpl.b0()
            if (composerImpl.O) {
                composerImpl.m(levelNodeFactory)
            } else {
                composerImpl.k0()
            }
            val levelSetMeasurePolicy = v0.j_2.f
            L.d_2.W(composer, levelSetMeasurePolicy, boxPolicy)
            val levelSetLocals = v0.j_2.e
            L.d_2.W(composer, levelSetLocals, boxLocals)
            val levelSetKeyHash = v0.j_2.g
            if (composerImpl.O || composerImpl.M() != boxHash) {
                kotlin.jvm.internal.q_2.i(boxHash, composerImpl, boxHash, levelSetKeyHash)
            }
            val levelSetModifier = v0.j_2.d
            // Ask bars use the same width formula with color p and alignment X.b_2.e. One divisor
            // for both sides keeps bar lengths comparable across the two columns.
            L.d_2.W(composer, levelSetModifier, boxMaterialized)
            // Depth bar, left-aligned, at least 2% wide
            s.q_2.a(
                boxScope.a(
                    androidx.compose.foundation.a_2.b(
                        androidx.compose.foundation.layout.c_2.c(
                            boxScope.b(levelCompanion),
                            Q0.j_2.y(H1.Z1_2.D0((askCumulative[askIndex] / maxCumulative).toFloat()), 0.02f)
                        ),
                        e0.C_2.b(0.22f, H1.w3.a().p),
                        barShape
                    ),
                    X.b_2.e
                ),
                composer,
                0
            )
            val levelRowModifier = androidx.compose.foundation.layout.c_2.c(levelCompanion, 1.0f)
            val levelRowPolicy = s.p0_2.a(s.l_2.a, centerVertically, composer, 48)
            val levelRowHash = composerImpl.P
            val levelRowLocals = composerImpl.n()
            val levelRowMaterialized = X.a_2.d(composer, levelRowModifier)
            composerImpl.b0()
            if (composerImpl.O) {
                composerImpl.m(levelNodeFactory)
            } else {
                composerImpl.k0()
            }
            L.d_2.W(composer, levelSetMeasurePolicy, levelRowPolicy)
            L.d_2.W(composer, levelSetLocals, levelRowLocals)
            if (composerImpl.O || composerImpl.M() != levelRowHash) {
                kotlin.jvm.internal.q_2.i(levelRowHash, composerImpl, levelRowHash, levelSetKeyHash)
            }
            L.d_2.W(composer, levelSetModifier, levelRowMaterialized)
            val priceText = price(levelPrice)
            val priceColor = H1.w3.a().p
            val priceTypography = H1.w3.a().y
            val priceStyle = priceTypography.i.d(Kit.tabular)
            H.f2_2.b(
                priceText,
                s.r0_2.a(levelCompanion, 1.0f),
                priceColor,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                priceStyle,
                composer,
                0,
                0,
                65528
            )
            // Same size rule as bids: three decimals below 1000, vol at or above it.
            var sizeText = vol(levelSize)
            if (levelSize < 1000.0) {
                sizeText = String.format("%.3f", levelSize)
            }
            val sizeTypography = H1.w3.a().y
            val sizeStyle = sizeTypography.i.d(Kit.tabular)
            H.f2_2.b(
                sizeText,
                null,
                H1.w3.a().h,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                sizeStyle,
                composer,
                0,
                0,
                65530
            )
            composerImpl.q(true)
            composerImpl.q(true)
            askIndex = nextAskIndex
        }
        // Closes, in order, the asks group, the asks column and the outer row. After these, the
        // b0() and closing q calls opened by this lambda are balanced.
        composerImpl.q(false)
        composerImpl.q(true)
        composerImpl.q(true)
        J1.H_2.a
    }, false)

    internal val lambda_4: W1.e_2 = T.b_2(1636306945, W1.e_2 { composer, changed ->
        if (((changed as Number).toInt() and 3) == 2) {
            val composerImpl = composer as L.q_2
            if (composerImpl.C()) {
                composerImpl.R()
                return@e_2 J1.H_2.a
            }
        }
        val modifier = androidx.compose.foundation.layout.a_2.m(X.q_2.Companion, 0.0f, H1.q_2.c(), 0.0f, 0.0f, 13)
        H1.Z1_2.Q(
            K1.r_2.H(arrayOf<Float>(0.8f, 1.0f, 1.0f, 0.8f)),
            modifier,
            0.0f,
            4,
            3120,
            composer as L.m_2,
            4
        )
        J1.H_2.a
    }, false)

    // Recent trades: buy/sell summary line, then one row per trade
    internal val lambda_5: W1.f_2 = T.b_2(768126020, W1.f_2 { tradesArg, composerArg, _ ->
        @Suppress("UNCHECKED_CAST")
        val trades = tradesArg as List<Trade>
        val composer = composerArg as L.m_2
        // Trades with sell false count as buys and the rest as sells, and each group's q values
        // are summed. Buys of 0.5 and 1.5 and a sell of 2.0 give 2.000 bought, 2.000 sold and 50%
        // buying.
        val buyTrades = ArrayList<Trade>()
        val buyIterator = trades.iterator()
        while (buyIterator.hasNext()) {
            val trade = buyIterator.next()
            if (!trade.sell) {
                buyTrades.add(trade)
            }
        }
        var boughtQuantity = 0.0
        for (trade in buyTrades) {
            boughtQuantity += trade.q
        }
        val sellTrades = ArrayList<Trade>()
        val sellIterator = trades.iterator()
        while (sellIterator.hasNext()) {
            val trade = sellIterator.next()
            if (trade.sell) {
                sellTrades.add(trade)
            }
        }
        var soldQuantity = 0.0
        for (trade in sellTrades) {
            soldQuantity += trade.q
        }
        // The summary counts and sums every trade in the list, while rows come only from
        // K1.q_2.x0(trades, 14).
        val tradeCount = trades.size
        val boughtText = String.format("%.3f", boughtQuantity)
        val soldText = String.format("%.3f", soldQuantity)
        // With no trades, totalQuantity is 0.0 and the share shows "50". Otherwise %.0f rounds
        // half up, so 1 of 3 units bought prints 33.
        val totalQuantity = soldQuantity + boughtQuantity
        H1.l2_2.c(
            "Last " + tradeCount + " trades: buyers took " + boughtText + ", sellers hit " + soldText + " (" + (if (totalQuantity > 0.0)
                String.format("%.0f", boughtQuantity / totalQuantity * 100) else "50") + "% buying)",
            androidx.compose.foundation.layout.a_2.m(X.q_2.Companion, 0.0f, H1.q_2.c(), 0.0f, H1.q_2.e(), 5),
            0L,
            composer,
            0,
            4
        )
        // One formatter is created per invocation, before the loop, and shared by every row. It
        // uses the device's default locale and time zone.
        val timeFormat: DateFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        @Suppress("UNCHECKED_CAST")
        for (trade in K1.q_2.x0(trades, 14) as List<Trade>) {
            val companion = X.q_2.Companion
            // Each trade row is one node, opened by b0() here and closed by the single q(true) at
            // the end of the loop body.
            val rowModifier = androidx.compose.foundation.layout.c_2.g(
                androidx.compose.foundation.layout.c_2.c(companion, 1.0f),
                H1.q_2.d(),
                0.0f,
                2
            )
            val centerVertically = X.b_2.l
            val rowPolicy = s.p0_2.a(s.l_2.a, centerVertically, composer, 48)
            val composerImpl = composer as L.q_2
            val rowHash = composerImpl.P
            val rowLocals = composerImpl.n()
            val rowMaterialized = X.a_2.d(composer, rowModifier)
            val nodeFactory = v0.j_2.b
            composerImpl.b0()
            if (composerImpl.O) {
                composerImpl.m(nodeFactory)
            } else {
                composerImpl.k0()
            }
            L.d_2.W(composer, v0.j_2.f, rowPolicy)
            L.d_2.W(composer, v0.j_2.e, rowLocals)
            val setKeyHash = v0.j_2.g
            if (composerImpl.O || composerImpl.M() != rowHash) {
                kotlin.jvm.internal.q_2.i(rowHash, composerImpl, rowHash, setKeyHash)
            }
            L.d_2.W(composer, v0.j_2.d, rowMaterialized)
            // trade.t goes to Date(Long), which reads it as milliseconds since the epoch.
            val timeText = timeFormat.format(Date(trade.t))
            val timeColor = H1.w3.a().i
            val timeTypography = H1.w3.a().y
            val timeStyle = timeTypography.i.d(Kit.tabular)
            H.f2_2.b(
                timeText,
                s.r0_2.a(companion, 1.0f),
                timeColor,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                timeStyle,
                composer,
                0,
                0,
                65528
            )
            val priceText = price(trade.p)
            // Price color follows the trade side: p for sells and o for buys, the same colors as
            // the ask and bid columns in the order book.
            val priceColor = if (trade.sell) H1.w3.a().p else H1.w3.a().o
            val priceTypography = H1.w3.a().y
            val priceStyle = priceTypography.i.d(Kit.tabular)
            H.f2_2.b(
                priceText,
                s.r0_2.a(companion, 1.0f),
                priceColor,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                priceStyle,
                composer,
                0,
                0,
                65528
            )
            // Rows use four decimals while the summary line uses three, so 1.5 shows as 1.5000
            // here and 1.500 above.
            val quantityText = String.format("%.4f", trade.q)
            val quantityTypography = H1.w3.a().y
            val quantityStyle = quantityTypography.i.d(Kit.tabular)
            val quantityColor = H1.w3.a().h
            H.f2_2.b(
                quantityText,
                s.r0_2.a(companion, 1.0f),
                quantityColor,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                quantityStyle,
                composer,
                0,
                0,
                65528
            )
            // Closes this trade's row before the next iteration opens another.
            composerImpl.q(true)
        }
        J1.H_2.a
    }, false)
}

/**
 * Plot screen lambdas: a home wrapper, two list calls and a block of instructions for pushing
 * data.
 */
internal object `ComposableSingletons$PlotUiKt` {
    /**
     * Same guard as the other three-argument lambdas, then PlotHome with 0.
     */
    internal val lambda_1: W1.f_2 = T.b_2(-206669443, W1.f_2 { _, composer, changed ->
        if (((changed as Number).toInt() and 0x11) == 16) {
            val composerImpl = composer as L.q_2
            if (composerImpl.C()) {
                composerImpl.R()
                return@f_2 J1.H_2.a
            }
        }
        PlotHome(composer as L.m_2, 0)
        J1.H_2.a
    }, false)

    internal val lambda_2: W1.e_2 = T.b_2(-321503958, W1.e_2 { composer, changed ->
        if (((changed as Number).toInt() and 3) == 2) {
            val composerImpl = composer as L.q_2
            if (composerImpl.C()) {
                composerImpl.R()
                return@e_2 J1.H_2.a
            }
        }
        // Unlike the other list calls, this one builds its modifier from a fixed 120f through
        // c_2.g and passes spacing from H1.q_2.d().
        val modifier = androidx.compose.foundation.layout.a_2.k(
            androidx.compose.foundation.layout.c_2.g(X.q_2.Companion, 120f, 0.0f, 2),
            0.0f,
            H1.q_2.c(),
            1
        )
        val spacing = H1.q_2.d()
        H1.Z1_2.Q(
            K1.r_2.H(arrayOf<Float>(0.4f, 1.0f, 0.8f, 0.6f)),
            modifier,
            spacing,
            4,
            3120,
            composer as L.m_2,
            0
        )
        J1.H_2.a
    }, false)

    /**
     * Instruction block with three texts: a title, a shell broadcast command and a hint. The title
     * uses style y.h; the other two derive from y.i.
     */
    internal val lambda_3: W1.f_2 = T.b_2(1057511582, W1.f_2 { _, composerArg, changed ->
        if (((changed as Number).toInt() and 0x11) == 16) {
            val composerImpl = composerArg as L.q_2
            if (composerImpl.C()) {
                composerImpl.R()
                return@f_2 J1.H_2.a
            }
        }
        val composer = composerArg as L.m_2
        val titleTypography = H1.w3.a().y
        H.f2_2.b(
            "Push your own data from a script (stream name cpu)",
            null,
            H1.w3.a().m,
            0L,
            null,
            null,
            null,
            0L,
            null,
            null,
            0L,
            0,
            false,
            0,
            0,
            null,
            titleTypography.h,
            composer,
            6,
            0,
            65530
        )
        val commandTypography = H1.w3.a().y
        val commandFontFamily = J0.r_2.e
        // commandStyle is built from y.i through E0.Y_2.a with commandFontFamily passed in, so
        // only the command line differs in font from the hint.
        val commandStyle = E0.Y_2.a(commandTypography.i, 0L, 0L, null, commandFontFamily, null, 0L, 0L, null, null, 16777183)
        val commandColor = H1.w3.a().i
        val companion = X.q_2.Companion
        // The command uses stream cpu and value 42.5. The title above and the hint below also name
        // cpu, so renaming the stream means editing all three strings.
        H.f2_2.b(
            "adb shell am broadcast -a example.studylauncher.PLOT_PUSH -n example.studylauncher/.PlotPushReceiver --es stream cpu --ef value 42.5",
            androidx.compose.foundation.layout.a_2.m(companion, 0.0f, H1.q_2.e(), 0.0f, 0.0f, 13),
            commandColor,
            0L,
            null,
            null,
            null,
            0L,
            null,
            null,
            0L,
            0,
            false,
            0,
            0,
            null,
            commandStyle,
            composer,
            6,
            0,
            65528
        )
        val hintTypography = H1.w3.a().y
        val hintColor = H1.w3.a().i
        // The hint shares color i with the command line and keeps the plain y.i style.
        H.f2_2.b(
            "Add --es log \"text\" --es level warn for log lines. Then add a panel on the \"Pushed data\" source with the query cpu. For data from your servers, use the \"Server stream\" source.",
            androidx.compose.foundation.layout.a_2.m(companion, 0.0f, H1.q_2.e(), 0.0f, 0.0f, 13),
            hintColor,
            0L,
            null,
            null,
            null,
            0L,
            null,
            null,
            0L,
            0,
            false,
            0,
            0,
            null,
            hintTypography.i,
            composer,
            6,
            0,
            65528
        )
        J1.H_2.a
    }, false)

    /**
     * Three-entry list with 3 as the fourth argument and no modifier.
     */
    internal val lambda_4: W1.e_2 = T.b_2(1892046265, W1.e_2 { composer, changed ->
        if (((changed as Number).toInt() and 3) == 2) {
            val composerImpl = composer as L.q_2
            if (composerImpl.C()) {
                composerImpl.R()
                return@e_2 J1.H_2.a
            }
        }
        H1.Z1_2.Q(K1.r_2.H(arrayOf<Float>(0.5f, 1.0f, 0.7f)), null, 0.0f, 3, 3120, composer as L.m_2, 5)
        J1.H_2.a
    }, false)
}

/**
 * Strategy screen lambdas, all three-argument and guarded with 0x11 and 16.
 */
internal object `ComposableSingletons$StrategiesUiKt` {
    internal val lambda_1: W1.f_2 = T.b_2(477652765, W1.f_2 { _, composer, changed ->
        if (((changed as Number).toInt() and 0x11) == 16) {
            val composerImpl = composer as L.q_2
            if (composerImpl.C()) {
                composerImpl.R()
                return@f_2 J1.H_2.a
            }
        }
        StrategiesTab(composer as L.m_2, 0)
        J1.H_2.a
    }, false)

    /**
     * Calls the shared list helper with a four-entry list, after the same guard as StrategiesTab
     * above.
     */
    internal val lambda_2: W1.f_2 = T.b_2(2048027151, W1.f_2 { _, composer, changed ->
        if (((changed as Number).toInt() and 0x11) == 16) {
            val composerImpl = composer as L.q_2
            if (composerImpl.C()) {
                composerImpl.R()
                return@f_2 J1.H_2.a
            }
        }
        H1.Z1_2.Q(K1.r_2.H(arrayOf<Float>(0.5f, 1.0f, 0.8f, 0.6f)), null, 0.0f, 4, 3120, composer as L.m_2, 5)
        J1.H_2.a
    }, false)

    internal val lambda_3: W1.f_2 = T.b_2(1059356137, W1.f_2 { _, composer, changed ->
        if (((changed as Number).toInt() and 0x11) == 16) {
            val composerImpl = composer as L.q_2
            if (composerImpl.C()) {
                composerImpl.R()
                return@f_2 J1.H_2.a
            }
        }
        // These last two pass null instead of a list, and 48 where the list calls pass 3120. They
        // differ only in the fourth argument, 4 here and 5 below.
        H1.Z1_2.Q(null, null, 0.0f, 4, 48, composer as L.m_2, 13)
        J1.H_2.a
    }, false)

    internal val lambda_4: W1.f_2 = T.b_2(654173219, W1.f_2 { _, composer, changed ->
        if (((changed as Number).toInt() and 0x11) == 16) {
            val composerImpl = composer as L.q_2
            if (composerImpl.C()) {
                composerImpl.R()
                return@f_2 J1.H_2.a
            }
        }
        H1.Z1_2.Q(null, null, 0.0f, 5, 48, composer as L.m_2, 13)
        J1.H_2.a
    }, false)
}
