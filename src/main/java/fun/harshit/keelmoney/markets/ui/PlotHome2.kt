/*
 * Draws the plot home screen body: an outer column with a toolbar, followed by an inner column of
 * dashboard panels. Every toolbar action is wired to a private handler in this class. invoke keeps
 * each handler lambda between passes through M() and h0, and rebuilds it only when its key checks
 * report a change. Handlers write to the state holders passed in, through PlotUiKt accessor
 * functions, and persist choices with MarketsStore.kvPut or PlotStore. Panels are all drawn by one
 * renderP block: one per line when wide is false, and with runs of size-1 panels grouped into
 * shared rows when wide is true.
 */
package `fun`.harshit.keelmoney.markets.ui

import android.content.Context
import `fun`.harshit.keelmoney.markets.MarketsStore
import `fun`.harshit.keelmoney.markets.data.PDash
import `fun`.harshit.keelmoney.markets.data.PDs
import `fun`.harshit.keelmoney.markets.data.PPanel
import `fun`.harshit.keelmoney.markets.data.PlotStore

/**
 * Takes everything one pass needs as constructor fields. rangeKey goes only to the toolbar, while
 * range, a Long, goes only to the panel renderer.
 */
internal class PlotHome2(
    private val dash: PDash,
    private val rangeKey: String,
    private val selId: L.j0,
    private val store: MarketsStore,
    private val showSources: L.j0,
    private val showJson: L.j0,
    private val ctx: Context,
    private val snack: H1.a3,
    private val dashes: L.j0,
    private val auto: L.j0,
    private val sources: L.j0,
    private val customRange: L.j0,
    private val editing: L.j0,
    private val showDash: L.j0,
    private val foldEpoch: L.g0_2,
    private val range: Long,
    private val wide: Boolean
) : W1.e_2 {
    /**
     * Untyped entry point: casts the first argument to the composer and the second, any Number, to
     * an Int flags value, then returns J1.H_2.a.
     */
    override fun invoke(_p1: Any?, _p2: Any?): Any? {
        invoke(_p1 as L.m_2, (_p2 as Number).toInt())
        return J1.H_2.a
    }

    fun invoke(composer: L.m_2, changed: Int) {
        // The body is skipped, and R() is called instead, only when the low two bits of changed
        // equal 2 and C() returns true; any other flags value draws everything again.
        if ((changed and 3) != 2 || !(composer as L.q_2).C()) {
            // Outer column: toolbar followed by the panel column
            val arrangement: s.i_2 = s.l_2.g(H1.q_2.c())
            val modifier: X.n_2 = X.q_2.Companion
            val horizontalAlignment: X.g_2 = X.b_2.n
            val measurePolicy: s.y_2 = s.w_2.a(arrangement, horizontalAlignment, composer, 0)
            val impl = composer as L.q_2
            val compositeKeyHash: Int = impl.P
            val localMap: L.y0_2 = impl.n()
            val materialized: X.q_2 = X.a_2.d(composer, modifier)
            val factory: v0.i_2 = v0.j_2.b
            // b0 opens the outer block. When O is true, m(factory) is called, otherwise k0, and
            // the W calls that follow attach the measure policy, locals and modifier in that
            // order.
            impl.b0()
            if (impl.O) {
                impl.m(factory)
            } else {
                impl.k0()
            }
            val setMeasurePolicy: v0.h_2 = v0.j_2.f
            L.d_2.W(composer, setMeasurePolicy, measurePolicy)
            val setLocalMap: v0.h_2 = v0.j_2.e
            L.d_2.W(composer, setLocalMap, localMap)
            val setCompositeKeyHash: v0.h_2 = v0.j_2.g
            // The key hash is passed on only when O is true or the value from M() differs from
            // compositeKeyHash, so an unchanged hash is not written again.
            if (impl.O || impl.M() != compositeKeyHash) {
                kotlin.jvm.internal.q_2.i(compositeKeyHash, impl, compositeKeyHash, setCompositeKeyHash)
            }
            val setModifier: v0.h_2 = v0.j_2.d
            L.d_2.W(composer, setModifier, materialized)
            // Toolbar inputs are read once per pass: the dashboard list, the current id, the auto
            // flag and just the count of sources.
            val dashList = PlotUiKt.`PlotHome$lambda$21`(dashes)
            val dashId: String = dash.id
            val autoOn: Boolean = PlotUiKt.`PlotHome$lambda$31`(auto)
            val size: Int = PlotUiKt.`PlotHome$lambda$18`(sources).size
            // Every callback below follows one pattern between X(key) and q(false). M() returns
            // the kept value, and a new lambda is built and stored with h0 only when a key check
            // reports a change or the kept value is the L.l_2.b marker.
            impl.X(1331025266)
            val selIdChanged = impl.g(selId)
            var selectValue: Any? = impl.M()
            val empty: L.a0_2 = L.l_2.b
            if (selIdChanged || selectValue === empty) {
                selectValue = W1.c_2 { id -> selectDash(selId, id as String) }
                impl.h0(selectValue)
            }
            val onSelectDash = selectValue as W1.c_2
            impl.q(false)
            impl.X(1331027485)
            val selIdChangedForNew = impl.g(selId)
            var newDashValue: Any? = impl.M()
            if (selIdChangedForNew || newDashValue === empty) {
                newDashValue = W1.a_2 { addDash(dashes, selId) }
                impl.h0(newDashValue)
            }
            val onNewDash = newDashValue as W1.a_2
            impl.q(false)
            impl.X(1331032881)
            // The two checks are joined with Kotlin's non-short-circuit or, so i runs on both dash
            // and store on every pass.
            val rangeKeysChanged = impl.i(dash) or impl.i(store)
            var rangeValue: Any? = impl.M()
            if (rangeKeysChanged || rangeValue === empty) {
                rangeValue = W1.c_2 { newRange -> changeRange(dash, store, dashes, newRange as String) }
                impl.h0(rangeValue)
            }
            val onPlotRangeChanged = rangeValue as W1.c_2
            impl.q(false)
            impl.X(1331036068)
            var customRangeValue: Any? = impl.M()
            // This slot, and the new-panel and edit-dashboard slots below, test only for the
            // marker, so the lambda built on the first pass stays in use afterwards.
            if (customRangeValue === empty) {
                customRangeValue = W1.a_2 { showCustomRange(customRange) }
                impl.h0(customRangeValue)
            }
            val onCustomRange = customRangeValue as W1.a_2
            impl.q(false)
            impl.X(1331037678)
            val storeChanged = impl.i(store)
            var autoValue: Any? = impl.M()
            if (storeChanged || autoValue === empty) {
                autoValue = W1.c_2 { on -> setAuto(store, auto, on as Boolean) }
                impl.h0(autoValue)
            }
            val onAuto = autoValue as W1.c_2
            impl.q(false)
            impl.X(1331040753)
            var newPanelValue: Any? = impl.M()
            if (newPanelValue === empty) {
                newPanelValue = W1.a_2 { addPanel(sources, editing) }
                impl.h0(newPanelValue)
            }
            val onNewPanel = newPanelValue as W1.a_2
            impl.q(false)
            impl.X(1331044769)
            var editDashValue: Any? = impl.M()
            if (editDashValue === empty) {
                editDashValue = W1.a_2 { openDashEditor(showDash) }
                impl.h0(editDashValue)
            }
            val onEditDash = editDashValue as W1.a_2
            impl.q(false)
            impl.X(1331045828)
            val showSourcesChanged = impl.g(showSources)
            var showSourcesValue: Any? = impl.M()
            if (showSourcesChanged || showSourcesValue === empty) {
                showSourcesValue = W1.a_2 { openSources(showSources) }
                impl.h0(showSourcesValue)
            }
            val onSetShowSources = showSourcesValue as W1.a_2
            impl.q(false)
            impl.X(1331046945)
            val showJsonChanged = impl.g(showJson)
            var showJsonValue: Any? = impl.M()
            if (showJsonChanged || showJsonValue === empty) {
                showJsonValue = W1.a_2 { openJson(showJson) }
                impl.h0(showJsonValue)
            }
            val onToggleJson = showJsonValue as W1.a_2
            impl.q(false)
            impl.X(1331053073)
            // Rebuilt when ctx, snack or dash changes. sources is read inside copyJson when the
            // callback runs, so the list exported is the one current at that moment.
            val copyKeysChanged = impl.i(ctx) or impl.i(snack) or impl.i(dash)
            var copyValue: Any? = impl.M()
            if (copyKeysChanged || copyValue === empty) {
                copyValue = W1.a_2 { copyJson(ctx, snack, dash, sources) }
                impl.h0(copyValue)
            }
            val onCopyJSON = copyValue as W1.a_2
            impl.q(false)
            impl.X(1331048605)
            val foldKeysChanged = impl.i(dash) or impl.i(store)
            var foldValue: Any? = impl.M()
            if (foldKeysChanged || foldValue === empty) {
                foldValue = W1.c_2 { folded -> setAllFolded(dash, store, foldEpoch, folded as Boolean) }
                impl.h0(foldValue)
            }
            val onFoldAll = foldValue as W1.c_2
            impl.q(false)
            // Sixteen values go to PlotToolbar in a fixed order: five plain inputs, then eleven
            // callbacks. The two trailing ints are passed as given.
            PlotUiKt.PlotToolbar(dashList, dashId, rangeKey, autoOn, size, onSelectDash, onNewDash, onPlotRangeChanged,
                onCustomRange, onAuto, onNewPanel, onEditDash, onSetShowSources, onToggleJson, onCopyJSON, onFoldAll,
                composer, 100663296, 54)
            val panels: List<PPanel> = dash.panels
            // Each element of ordered is a K1.D whose b field is cast to PPanel and whose a field
            // is what renderP receives.
            val ordered = K1.q_2.D0(K1.p_2(W1.a_2 { panels.iterator() }))
            impl.X(1331059451)
            // With no panels, a single Panel is drawn whose content block gets showJson, sources
            // and editing. The inner column is still emitted after it, just empty.
            if (ordered.isEmpty()) {
                MarketsKitKt.Panel_osbwsH8(null, null, Float.NaN, null, false,
                    T.h_2.c(-517545776, `PlotUiKt$PlotHome$2$1$12`(showJson, sources, editing), composer), composer,
                    221568, 11)
            }
            impl.q(false)
            // renderP is created once per pass and shared by both layout paths, so every panel is
            // drawn with the same dash, range, snack, fold epoch and state holders.
            val renderP: T.b_2 = T.h_2.c(-1713146734,
                `PlotUiKt$PlotHome$2$1$renderPanel$1`(dash, range, snack, sources, foldEpoch, auto, editing, dashes),
                composer)
            // Inner column holding the panels
            val innerModifier: X.q_2 = H1.Z1_2.o0(modifier)
            val innerPolicy: s.y_2 = s.w_2.a(s.l_2.g(H1.q_2.c()), horizontalAlignment, composer, 0)
            val innerKeyHash: Int = impl.P
            val innerLocalMap: L.y0_2 = impl.n()
            val innerMaterialized: X.q_2 = X.a_2.d(composer, innerModifier)
            impl.b0()
            if (impl.O) {
                impl.m(factory)
            } else {
                impl.k0()
            }
            L.d_2.W(composer, setMeasurePolicy, innerPolicy)
            L.d_2.W(composer, setLocalMap, innerLocalMap)
            if (impl.O || impl.M() != innerKeyHash) {
                kotlin.jvm.internal.q_2.i(innerKeyHash, impl, innerKeyHash, setCompositeKeyHash)
            }
            L.d_2.W(composer, setModifier, innerMaterialized)
            if (wide) {
                impl.X(-2043981632)
                var index = 0
                while (index < ordered.size) {
                    // On wide layouts consecutive panels of size 1 share a row
                    if (((ordered[index] as K1.D).b as PPanel).size == 1) {
                        impl.X(-2043744017)
                        val row = ArrayList<Any?>()
                        for (item in K1.q_2.a0(ordered, index)) {
                            if (((item as K1.D).b as PPanel).size != 1) {
                                break
                            }
                            row.add(item)
                        }
                        // The row's item count is passed first, and the panels themselves go to
                        // the content block built from renderP and row.
                        H1.A_2.a(row.size, null, 300, 3, H1.q_2.c(),
                            T.h_2.c(-812745187, `PlotUiKt$PlotHome$2$1$13$1`(renderP, row), composer), composer, 200064)
                        // Advancing by row.size skips every panel already placed in the row;
                        // continue then tests the next index.
                        index += row.size
                        impl.q(false)
                        continue
                    }
                    impl.X(-2043454322)
                    // A panel of any other size takes one loop pass and is drawn on its own.
                    renderP.invoke((ordered[index] as K1.D).a, composer, 48)
                    index++
                    impl.q(false)
                }
                impl.q(false)
            } else {
                impl.X(-2043364236)
                // Narrow layouts ignore panel size and draw every element in order.
                for (item in ordered) {
                    renderP.invoke((item as K1.D).a, composer, 48)
                }
                impl.q(false)
            }
            // These two q(true) calls pair with the two b0 openings, closing the inner block first
            // and then the outer one.
            impl.q(true)
            impl.q(true)
        } else {
            (composer as L.q_2).R()
        }
    }

    /**
     * Writes the id to the selection holder first, then passes the same id to PlotStore.select.
     */
    private fun selectDash(selId: L.j0, id: String): J1.H_2 {
        PlotUiKt.`PlotHome$lambda$26`(selId, id)
        PlotStore.select(id)
        return J1.H_2.a
    }

    /**
     * Builds a panel with a fresh id, the title New panel, type timeseries and the first source's
     * id. When d0 yields null, the source id falls back to an empty string. The panel goes to the
     * editing holder only; dash.panels is left unchanged here.
     */
    private fun addPanel(sources: L.j0, editing: L.j0): J1.H_2 {
        val panelId = PlotStore.newId()
        val firstSource = K1.q_2.d0(PlotUiKt.`PlotHome$lambda$18`(sources)) as PDs?
        val sourceId = firstSource?.id ?: ""
        PlotUiKt.`PlotHome$lambda$35`(editing, PPanel(panelId, "New panel", "timeseries", sourceId))
        return J1.H_2.a
    }

    private fun openDashEditor(showDash: L.j0): J1.H_2 {
        PlotUiKt.`PlotHome$lambda$46`(showDash, true)
        return J1.H_2.a
    }

    private fun openSources(showSources: L.j0): J1.H_2 {
        PlotUiKt.`PlotHome$lambda$39`(showSources, true)
        return J1.H_2.a
    }

    private fun openJson(showJson: L.j0): J1.H_2 {
        PlotUiKt.`PlotHome$lambda$43`(showJson, true)
        return J1.H_2.a
    }

    /**
     * Exports dash together with the current source list and hands the text to PlotUiKt.copy. The
     * message quotes the title; for example, a title of Crypto gives Dashboard "Crypto" copied as
     * JSON.
     */
    private fun copyJson(context: Context, snack: H1.a3, dash: PDash, sources: L.j0): J1.H_2 {
        PlotUiKt.copy(context, snack, PlotStore.export(dash, PlotUiKt.`PlotHome$lambda$18`(sources)),
            "Dashboard \"" + dash.title + "\" copied as JSON")
        return J1.H_2.a
    }

    /**
     * Writes one key per panel, for example plot_fold_d1_p2 set to 1 when folding panel p2 of
     * dashboard d1. After every write, foldEpoch is raised by exactly one, not once per panel.
     */
    private fun setAllFolded(dash: PDash, store: MarketsStore, foldEpoch: L.g0_2, folded: Boolean): J1.H_2 {
        for (panel in dash.panels) {
            store.kvPut("plot_fold_" + dash.id + "_" + panel.id, if (folded) "1" else "0")
        }
        PlotUiKt.`PlotHome$lambda$49`(foldEpoch, PlotUiKt.`PlotHome$lambda$48`(foldEpoch) + 1)
        return J1.H_2.a
    }

    /**
     * The title counts the existing list: with two dashboards the new one is titled Dashboard 3.
     * The new dash is saved into dashes and then selected in both the holder and PlotStore.
     */
    private fun addDash(dashes: L.j0, selId: L.j0): J1.H_2 {
        val newDash = PDash(PlotStore.newId(), "Dashboard " + (PlotUiKt.`PlotHome$lambda$21`(dashes).size + 1), K1.z_2.b)
        PlotUiKt.`PlotHome$saveDashes`(dashes, K1.q_2.t0(PlotUiKt.`PlotHome$lambda$21`(dashes), newDash))
        PlotUiKt.`PlotHome$lambda$26`(selId, newDash.id)
        PlotStore.select(newDash.id)
        return J1.H_2.a
    }

    /**
     * Replaces the dashboard through PlotHome$update with a copy that keeps id, title and panels
     * and sets newRange as the fourth field. It then stores newRange under plot_range.
     */
    private fun changeRange(dash: PDash, store: MarketsStore, dashes: L.j0, newRange: String): J1.H_2 {
        PlotUiKt.`PlotHome$update`(dashes, dash.copy(dash.id, dash.title, dash.panels, newRange))
        store.kvPut("plot_range", newRange)
        return J1.H_2.a
    }

    private fun showCustomRange(customRange: L.j0): J1.H_2 {
        PlotUiKt.`PlotHome$lambda$29`(customRange, true)
        return J1.H_2.a
    }

    /**
     * Updates the auto holder first, then persists the flag as on or off under plot_auto.
     */
    private fun setAuto(store: MarketsStore, auto: L.j0, on: Boolean): J1.H_2 {
        PlotUiKt.`PlotHome$lambda$32`(auto, on)
        store.kvPut("plot_auto", if (on) "on" else "off")
        return J1.H_2.a
    }
}
