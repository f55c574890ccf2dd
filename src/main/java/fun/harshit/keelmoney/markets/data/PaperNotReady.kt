/*
 * Thrown by go-live calls when the route is missing or Paper is in sample mode.
 */
package `fun`.harshit.keelmoney.markets.data

class PaperNotReady : Exception("Server not ready")
