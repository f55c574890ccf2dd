package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.ui.AppTheme.Chip
import app.ui.*

/**
 * The preset chips shown above the editor grids. Tapping one loads the rules that [presetRules]
 * returns for it.
 */
@Composable
internal fun PresetListContent(
	entry: ConditionList,
	exit: ConditionList,
	entryAll: MutableState<Boolean>,
	exitAll: MutableState<Boolean>,
	side: MutableState<String>,
	stop: MutableState<String>,
	target: MutableState<String>,
	name: MutableState<String>,
	msg: MutableState<String>,
) {
	// The state holders themselves, not their values, reach loadPreset, so a tap writes into the
	// editor's live state.
	val ent = entry
	val ex = exit
	val ea = entryAll
	val xa = exitAll
	val se = side
	val st = stop
	val tg = target
	val nm = name
	val ms = msg

	PlainLabel("Or start from")
	RULE_PRESETS.forEach { n ->
		Chip(
			onClick = { loadPreset(n, ent, ex, ea, xa, se, st, tg, nm, ms) },
			label = n,
			selected = false,
		)
	}
}

private fun loadPreset(
	n: String,
	entry: ConditionList,
	exit: ConditionList,
	entryAll: MutableState<Boolean>,
	exitAll: MutableState<Boolean>,
	side: MutableState<String>,
	stop: MutableState<String>,
	target: MutableState<String>,
	name: MutableState<String>,
	msg: MutableState<String>,
) {
	// Whatever presetRules returns for n is handed to loadRules along with the editor state.
	loadRules(entry, exit, entryAll, exitAll, side, stop, target, presetRules(n))

	// Name the strategy after the preset only while it is blank or still has the default name.
	if (name.value.isBlank() || name.value == "My strategy") {
		name.value = n
	}

	// This replaces any earlier message on every load.
	msg.value = "Loaded “$n”. Tap any part to change it."
}
