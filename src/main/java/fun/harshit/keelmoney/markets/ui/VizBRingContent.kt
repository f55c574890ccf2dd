/*
 * Draws concentric progress rings beside a legend. invoke builds an outer node holding a canvas
 * sized from height, a spacer and a legend node, and drawRingSegments paints one ring per item on
 * that canvas. Both the rings and the legend index VIZ_COLORS by the item's position modulo its
 * size, so ring i and legend entry i share a colour. The draw lambda is stored and reused until
 * items, target or progress report a change. progress.value is read inside the lambda, so its
 * value is taken each time the drawing runs.
 */
package `fun`.harshit.keelmoney.markets.ui

import H1.w3
import s.w_2

/**
 * Takes the scope, the composer and the changed flags as its three arguments, so an instance can
 * go wherever such a content lambda is expected; all five constructor values are private vals,
 * fixed for the instance's life.
 */
internal class VizBRingContent(
    private val height: Float,
    private val items: List<J1.k_2<String, Double>>,
    private val target: Double,
    private val progress: L.m1_2<Float>,
    private val unit: String,
) : (s.u_2, L.m_2, Int) -> Unit {
    override fun invoke(scope: s.u_2, composer: L.m_2, changed: Int) {
        // 4 or 2 is merged in only when both bits of 6 in changed are clear, and g(scope) picks
        // which one. For example, changed 16 with g false gives 18, so the skip test below may
        // apply; changed 0 with g true gives 4, and the body always runs.
        val dirty = if ((changed and 6) == 0) changed or (if ((composer as L.q_2).g(scope)) 4 else 2) else changed
        // Nothing changed and the composer may skip this group
        if ((dirty and 0x13) == 18) {
            val skipping = composer as L.q_2
            if (skipping.C()) {
                skipping.R()
                return
            }
        }
        // The canvas height is the smaller of height and half of scope's b(). For example, height
        // 160 with b() 280 gives 140, while b() 400 keeps 160.
        val ringHeight = minOf(height, (scope as s.v_2).b() * 0.5f)

        val alignment = X.b_2.l
        val modifier = X.q_2.Companion
        val rowPolicy = s.p0_2.a(s.l_2.a, alignment, composer, 48)
        val impl = composer as L.q_2
        val rowHash = impl.P
        val rowLocals = impl.n()
        val rowModifier = X.a_2.d(composer, modifier)
        val createNode = v0.j_2.b
        // Each b0() in this method is closed by a later q(true), and each X(key) by a q(false).
        // The three calls at the end close the key group, the legend node and this outer node, so
        // any new branch or early return must keep these pairs balanced.
        impl.b0()
        if (impl.O) {
            impl.m(createNode)
        } else {
            impl.k0()
        }
        val setMeasurePolicy = v0.j_2.f
        // Every nested node below repeats this setup in the same order: its policy, then its
        // locals, then the hash under the condition that follows, then its modifier.
        L.d_2.W(composer, setMeasurePolicy, rowPolicy)
        val setLocals = v0.j_2.e
        L.d_2.W(composer, setLocals, rowLocals)
        val setHash = v0.j_2.g
        if (impl.O || impl.M() != rowHash) {
            kotlin.jvm.internal.q_2.i(rowHash, impl, rowHash, setHash)
        }
        val setModifier = v0.j_2.d
        L.d_2.W(composer, setModifier, rowModifier)

        val canvasModifier = androidx.compose.foundation.layout.c_2.k(modifier, ringHeight)
        impl.X(528654612)
        // The checks are joined with or rather than ||, so all three run on every pass, whatever
        // the earlier ones return.
        val invalid = impl.i(items) or impl.c(target) or impl.g(progress)
        var onDraw = impl.M()
        // A new lambda is built and stored through h0 when any check reported a change or M()
        // returned L.l_2.b. Otherwise the stored lambda, which captured the same items, target and
        // progress, is reused.
        if (invalid || onDraw === L.l_2.b) {
            val draw = { drawScope: g0.f_2 -> drawRingSegments(items, target, progress, drawScope) }
            impl.h0(draw)
            onDraw = draw
        }
        impl.q(false)
        @Suppress("UNCHECKED_CAST")
        Q0.f_2.d(canvasModifier, onDraw as (g0.f_2) -> Unit, composer, 0)
        s.e_2.b(composer, androidx.compose.foundation.layout.c_2.o(modifier, H1.q_2.b()))

        val legendModifier = s.r0_2.a(modifier, 1.0f)
        val legendArrangement = s.l_2.g(H1.q_2.e())
        val start = X.b_2.n
        val legendPolicy = w_2.a(legendArrangement, start, composer, 0)
        val legendHash = impl.P
        val legendLocals = impl.n()
        val legendNodeModifier = X.a_2.d(composer, legendModifier)
        impl.b0()
        if (impl.O) {
            impl.m(createNode)
        } else {
            impl.k0()
        }
        L.d_2.W(composer, setMeasurePolicy, legendPolicy)
        L.d_2.W(composer, setLocals, legendLocals)
        if (impl.O || impl.M() != legendHash) {
            kotlin.jvm.internal.q_2.i(legendHash, impl, legendHash, setHash)
        }
        L.d_2.W(composer, setModifier, legendNodeModifier)
        impl.X(-1886968332)
        // There is one legend entry per item, in list order. index picks the swatch colour just as
        // i does in drawRingSegments. An empty list leaves the legend node with no children.
        items.forEachIndexed { index, item ->
            val itemModifier = X.q_2.Companion
            val itemPolicy = s.p0_2.a(s.l_2.a, alignment, composer, 48)
            val itemHash = impl.P
            val itemLocals = impl.n()
            val itemNodeModifier = X.a_2.d(composer, itemModifier)
            impl.b0()
            if (impl.O) {
                impl.m(createNode)
            } else {
                impl.k0()
            }
            L.d_2.W(composer, setMeasurePolicy, itemPolicy)
            L.d_2.W(composer, setLocals, itemLocals)
            if (impl.O || impl.M() != itemHash) {
                kotlin.jvm.internal.q_2.i(itemHash, impl, itemHash, setHash)
            }
            L.d_2.W(composer, setModifier, itemNodeModifier)
            // Colour swatch matching the ring drawn for this item
            s.q_2.a(
                androidx.compose.foundation.a_2.b(
                    androidx.compose.foundation.layout.c_2.k(itemModifier, H1.p_2.i),
                    VIZ_COLORS[index % VIZ_COLORS.size].a,
                    x.f_2.a,
                ),
                composer,
                0,
            )
            s.e_2.b(composer, androidx.compose.foundation.layout.c_2.o(itemModifier, H1.q_2.c()))

            val textModifier = s.r0_2.a(itemModifier, 1.0f)
            val textPolicy = w_2.a(s.l_2.c, start, composer, 0)
            val textHash = impl.P
            val textLocals = impl.n()
            val textNodeModifier = X.a_2.d(composer, textModifier)
            impl.b0()
            if (impl.O) {
                impl.m(createNode)
            } else {
                impl.k0()
            }
            L.d_2.W(composer, setMeasurePolicy, textPolicy)
            L.d_2.W(composer, setLocals, textLocals)
            if (impl.O || impl.M() != textHash) {
                kotlin.jvm.internal.q_2.i(textHash, impl, textHash, setHash)
            }
            L.d_2.W(composer, setModifier, textNodeModifier)
            val labelStyle = w3.a().y
            // The label is the item's b with every underscore replaced by a space; for example,
            // SHORT_TERM becomes SHORT TERM.
            H.f2_2.b(
                item.b.replace('_', ' '), null, w3.a().i, 0L, null, null, null, 0L, null, null, 0L,
                2, false, 2, 0, null, labelStyle.i, composer, 0, 3120, 55290,
            )
            val value = item.c
            // Value and target go through vizBFmt with the same unit and are joined by " / ".
            H.f2_2.b(
                "${value.vizBFmt(unit)} / ${target.vizBFmt(unit)}", null, w3.a().i, 0L, null, null, null, 0L,
                null, null, 0L, 0, false, 1, 0, null, w3.a().y.i, composer, 0, 3072, 57338,
            )
            // This closes the node holding the label and the value line, so the percentage that
            // follows is a sibling of that node inside the item node.
            impl.q(true)
            val pctStyle = w3.a().y
            // The percentage is value over target; for example, 50.0 over 200.0 passes 0.25 to
            // vizBPct.
            H.f2_2.b(
                (value / target).vizBPct(), null, w3.a().h, 0L, null, J0.K_2.h, null, 0L, null, null, 0L,
                0, false, 1, 0, null, pctStyle.h, composer, 196608, 3072, 57306,
            )
            impl.q(true)
        }
        // These three calls close, in order, the per-item key group, the legend node and the outer
        // node.
        impl.q(false)
        impl.q(true)
        impl.q(true)
    }

    companion object {
        // Concentric rings, outermost first; each shows its item's share of the target.
        fun drawRingSegments(
            items: List<J1.k_2<String, Double>>,
            target: Double,
            progress: L.m1_2<Float>,
            scope: g0.f_2,
        ) {
            // When n is 0 the loop body never runs, so nothing is drawn.
            val n = items.size
            val gap = scope.z(4f)
            // stroke takes the smaller of z(14f) and each ring's share of half of k_2.c(e()) left
            // after z(10f) and the n-1 gaps, then goes through Q0.j_2.y with 3.0f. For example, if
            // z returns its input and the half is 100 with n 3, the share is (100-10-8)/3 ≈ 27.3,
            // so 14 is kept.
            val stroke = Q0.j_2.y(
                minOf(scope.z(14f), (d0.k_2.c(scope.e()) / 2.0f - scope.z(10f) - (n - 1) * gap) / n),
                3.0f,
            )
            for (i in 0 until n) {
                // Rings step inward by stroke plus gap; with the example above, the radii are 93,
                // 75 and 57.
                val radius = d0.k_2.c(scope.e()) / 2.0f - stroke / 2.0f - (stroke + gap) * i
                // The loop stops at the first ring whose radius is no larger than the stroke.
                // Later items then get no ring, although their legend entries still appear.
                if (radius <= stroke) break
                val color = VIZ_COLORS[i % VIZ_COLORS.size].a
                // The box is centred: each corner coordinate is half of d or b of e() minus the
                // radius, and its side is the diameter.
                val topLeft = Q0.c_2.d(d0.k_2.d(scope.e()) / 2.0f - radius, d0.k_2.b(scope.e()) / 2.0f - radius)
                val diameter = 2 * radius
                val arcSize = Q0.c_2.e(diameter, diameter)
                // For each ring, the first call sweeps a full 360 from -90 in the colour that
                // e0.C_2.b returns for 0.18 and color; the second call then covers part of that
                // same box.
                g0.f_2.u(
                    scope, e0.C_2.b(0.18f, color), -90.0f, 360.0f, topLeft, arcSize, 0.0f,
                    g0.k_2(stroke, 0.0f, 0, 0, null, 30), 832,
                )
                // fraction is value over target as a Float, passed through Z1_2.D0. No second arc
                // is drawn when it is zero or below.
                val fraction = H1.Z1_2.D0((items[i].c / target).toFloat())
                if (fraction > 0.0f) {
                    // The sweep scales with progress.value. For example, fraction 0.25 at progress
                    // 1.0 gives 89.875 degrees, and fraction 1.0 gives 359.5.
                    val sweep = progress.value * (fraction * 359.5f)
                    g0.f_2.u(
                        scope, color, -90.0f, sweep, topLeft, arcSize, 0.0f,
                        g0.k_2(stroke, 0.0f, 1, 0, null, 26), 832,
                    )
                }
            }
        }
    }
}
