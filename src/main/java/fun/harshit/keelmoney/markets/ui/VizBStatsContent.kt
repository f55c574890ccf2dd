/*
 * Lays out stat cards in rows. invoke builds an outer node, splits items with K1.q_2.X into rows
 * of perRow, and emits one cell per stat, then spacers for any missing cells. Each cell holds a
 * value line, a name line, and sometimes a triangle that drawChangeTriangle paints for a non-zero
 * change. The value line is formatted with unit and coloured by vizBColor using th, and the name
 * has its underscores turned into spaces. The triangle's draw lambda is stored and rebuilt only
 * when its direction or colour changes.
 */
package `fun`.harshit.keelmoney.markets.ui

import H1.w3
import androidx.compose.foundation.layout.LayoutWeightElement
import s.w_2

/**
 * th is passed unchanged to vizBColor for every value; nothing else here reads it.
 */
internal class VizBStatsContent(
    private val items: List<VizBStat>,
    private val unit: String,
    private val th: List<J1.k_2<*, *>>,
) : (s.u_2, L.m_2, Int) -> Unit {
    override fun invoke(scope: s.u_2, composer: L.m_2, changed: Int) {
        // This is the same flag merge as in the ring content: g(scope) picks 4 or 2 only when both
        // bits of 6 in changed are clear.
        val dirty = if ((changed and 6) == 0) changed or (if ((composer as L.q_2).g(scope)) 4 else 2) else changed
        // Nothing changed and the composer may skip this group
        if ((dirty and 0x13) == 18) {
            val skipping = composer as L.q_2
            if (skipping.C()) {
                skipping.R()
                return
            }
        }
        // There are three cards per row once scope's b() reaches 420 and two below that; a b() of
        // exactly 420 already gives 3.
        val perRow = if ((scope as s.v_2).b().compareTo(420f) >= 0) 3 else 2

        val arrangement = s.l_2.g(H1.q_2.c())
        val modifier = X.q_2.Companion
        val start = X.b_2.n
        val columnPolicy = w_2.a(arrangement, start, composer, 0)
        val impl = composer as L.q_2
        val columnHash = impl.P
        val columnLocals = impl.n()
        val columnModifier = X.a_2.d(composer, modifier)
        val createNode = v0.j_2.b
        // Node and group pairs must stay balanced. Each b0() ends with a q(true) and each X(key)
        // with a q(false), from this outer node down to each stat's value node.
        impl.b0()
        if (impl.O) {
            impl.m(createNode)
        } else {
            impl.k0()
        }
        val setMeasurePolicy = v0.j_2.f
        L.d_2.W(composer, setMeasurePolicy, columnPolicy)
        val setLocals = v0.j_2.e
        L.d_2.W(composer, setLocals, columnLocals)
        val setHash = v0.j_2.g
        if (impl.O || impl.M() != columnHash) {
            kotlin.jvm.internal.q_2.i(columnHash, impl, columnHash, setHash)
        }
        val setModifier = v0.j_2.d
        L.d_2.W(composer, setModifier, columnModifier)
        impl.X(-82837976)
        // Each list from K1.q_2.X is treated as one row. The cast to List<List<VizBStat>> is
        // unchecked.
        @Suppress("UNCHECKED_CAST")
        for (row in K1.q_2.X(items, perRow) as List<List<VizBStat>>) {
            val rowModifier = androidx.compose.foundation.layout.c_2.c(X.q_2.Companion, 1.0f)
            val rowArrangement = s.l_2.g(H1.q_2.c())
            val rowPolicy = s.p0_2.a(rowArrangement, X.b_2.k, composer, 0)
            val rowHash = impl.P
            val rowLocals = impl.n()
            val rowNodeModifier = X.a_2.d(composer, rowModifier)
            impl.b0()
            if (impl.O) {
                impl.m(createNode)
            } else {
                impl.k0()
            }
            L.d_2.W(composer, setMeasurePolicy, rowPolicy)
            L.d_2.W(composer, setLocals, rowLocals)
            if (impl.O || impl.M() != rowHash) {
                kotlin.jvm.internal.q_2.i(rowHash, impl, rowHash, setHash)
            }
            L.d_2.W(composer, setModifier, rowNodeModifier)
            impl.X(2000221928)
            for (stat in row) {
                val shape = H1.o_2.b()
                val cellBase = X.q_2.Companion
                // The card modifier is built from the inside out. First comes the 1.0f call on
                // cellBase, then Q0.c_2.l with shape, then a_2.b with w3.a().f, then Q0.c_2.j with
                // w3.a().g and the same shape, and last a_2.j with two q_2 sizes.
                val cellModifier = androidx.compose.foundation.layout.a_2.j(
                    Q0.c_2.j(
                        androidx.compose.foundation.a_2.b(
                            Q0.c_2.l(s.r0_2.a(cellBase, 1.0f), shape),
                            w3.a().f,
                            e0.o0_2.a,
                        ),
                        H1.m_2.a,
                        w3.a().g,
                        shape,
                    ),
                    H1.q_2.b(),
                    H1.q_2.c(),
                )
                val cellPolicy = w_2.a(s.l_2.c, start, composer, 0)
                val cellHash = impl.P
                val cellLocals = impl.n()
                val cellNodeModifier = X.a_2.d(composer, cellModifier)
                impl.b0()
                if (impl.O) {
                    impl.m(createNode)
                } else {
                    impl.k0()
                }
                L.d_2.W(composer, setMeasurePolicy, cellPolicy)
                L.d_2.W(composer, setLocals, cellLocals)
                if (impl.O || impl.M() != cellHash) {
                    kotlin.jvm.internal.q_2.i(cellHash, impl, cellHash, setHash)
                }
                L.d_2.W(composer, setModifier, cellNodeModifier)

                val valuePolicy = s.p0_2.a(s.l_2.a, X.b_2.l, composer, 48)
                val valueHash = impl.P
                val valueLocals = impl.n()
                // The value node gets plain cellBase, not cellModifier, so the card styling
                // belongs only to the enclosing cell.
                val valueNodeModifier = X.a_2.d(composer, cellBase)
                impl.b0()
                if (impl.O) {
                    impl.m(createNode)
                } else {
                    impl.k0()
                }
                L.d_2.W(composer, setMeasurePolicy, valuePolicy)
                L.d_2.W(composer, setLocals, valueLocals)
                if (impl.O || impl.M() != valueHash) {
                    kotlin.jvm.internal.q_2.i(valueHash, impl, valueHash, setHash)
                }
                L.d_2.W(composer, setModifier, valueNodeModifier)
                val valueText = stat.value.vizBFmt(unit)
                val valueColor = vizBColor(stat.value, th, w3.a().h)
                val valueStyle = w3.a().y
                val bold = J0.K_2.h
                if (!(1.0f > 0.0)) {
                    throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
                }
                // LayoutWeightElement carries weight 1.0f, passed through Q0.j_2.A with
                // Float.MAX_VALUE, and fill false. The text thus shares the value node's leftover
                // space while the triangle after it keeps its own 9f width.
                H.f2_2.b(
                    valueText, LayoutWeightElement(Q0.j_2.A(1.0f, Float.MAX_VALUE), false), valueColor, 0L, null,
                    bold, null, 0L, null, null, 0L, 2, false, 1, 0, null, valueStyle.d, composer, 196608, 3120, 55256,
                )
                val change = stat.change
                // This key group opens whether or not a triangle follows, and it closes at the
                // matching q(false), so both paths leave the same group structure.
                impl.X(-1617776529)
                // Up or down triangle for a non-zero change
                if (change != null && change != 0.0) {
                    s.e_2.b(composer, androidx.compose.foundation.layout.c_2.o(cellBase, H1.q_2.c()))
                    // A positive change points up in vizBUp; a negative one points down in
                    // vizBDown. For example, -0.5 gives upView false.
                    val upView = change > 0.0
                    val arrowColor = if (upView) vizBUp else vizBDown
                    val arrowModifier = androidx.compose.foundation.layout.c_2.k(cellBase, 9f)
                    impl.X(-1617767511)
                    // Both checks always run because they are joined with or. The stored lambda is
                    // replaced only when the direction or colour changed, or when M() returned
                    // L.l_2.b.
                    val invalid = impl.h(upView) or impl.f(arrowColor)
                    var onDraw = impl.M()
                    if (invalid || onDraw === L.l_2.b) {
                        onDraw = { drawScope: g0.f_2 -> drawChangeTriangle(upView, arrowColor, drawScope) }
                        impl.h0(onDraw)
                    }
                    impl.q(false)
                    @Suppress("UNCHECKED_CAST")
                    Q0.f_2.d(arrowModifier, onDraw as (g0.f_2) -> Unit, composer, 6)
                }
                impl.q(false)
                impl.q(true)
                // The name is the cell's last child, after the value node, with every underscore
                // replaced by a space.
                H.f2_2.b(
                    stat.name.replace('_', ' '), null, w3.a().i, 0L, null, null, null, 0L, null, null, 0L,
                    2, false, 2, 0, null, w3.a().y.i, composer, 0, 3120, 55290,
                )
                // This closes the cell node opened for this stat.
                impl.q(true)
            }
            impl.q(false)
            impl.X(2000274983)
            // Pad a short last row so its cells keep the same width
            val emptyCells = perRow - row.size
            // For example, perRow 3 with a last row of one stat adds two spacers, while full rows
            // add none.
            for (i in 0 until emptyCells) {
                s.e_2.b(composer, s.r0_2.a(X.q_2.Companion, 1.0f))
            }
            impl.q(false)
            impl.q(true)
        }
        // These calls close the row-loop key group and then the outer node.
        impl.q(false)
        impl.q(true)
    }

    companion object {
        /**
         * The three points span the area given by scope.e(), with d0.k_2.d and d0.k_2.b as the far
         * x and y. When up, the first point sits at half of d on y 0 and the other two on the far
         * y edge at both x ends. Otherwise the first two lie on y 0 at both x ends and the third
         * sits at half of d on the far edge, mirroring the up shape.
         */
        fun drawChangeTriangle(
            up: Boolean,
            color: Long,
            scope: g0.f_2,
        ) {
            val path = e0.o0_2.h()
            if (up) {
                path.h(d0.k_2.d(scope.e()) / 2.0f, 0.0f)
                path.g(d0.k_2.d(scope.e()), d0.k_2.b(scope.e()))
                path.g(0.0f, d0.k_2.b(scope.e()))
            } else {
                path.h(0.0f, 0.0f)
                path.g(d0.k_2.d(scope.e()), 0.0f)
                path.g(d0.k_2.d(scope.e()) / 2.0f, d0.k_2.b(scope.e()))
            }
            path.d()
            g0.f_2.e0(scope, path, color, 0.0f, null, 60)
        }
    }
}
