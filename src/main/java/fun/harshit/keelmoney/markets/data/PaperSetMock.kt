/*
 * Returns PaperMock.list() as it is; nothing here writes Paper.state.
 */
package `fun`.harshit.keelmoney.markets.data

private suspend fun paperSetMock() = PaperMock.list()
