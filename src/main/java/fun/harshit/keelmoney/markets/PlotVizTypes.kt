/*
 * The panel types of the plot viz modules (id to label), which PlotTypes.PANELS lists before its
 * own. The modules' lists were lost with the modules, so they are empty here; the file stands
 * beside the Markets files, outside markets/ui, so that it is built before the screens are.
 */
package `fun`.harshit.keelmoney.markets.ui

internal val VIZ_A: Map<String, String> = emptyMap()

internal val VIZ_B: Map<String, String> = emptyMap()
