/*
 * Suspends until the supplied save action completes and does nothing else.
 */
package snr.keikopos.feature.master

internal suspend fun runSaveCustomer(saveCustomer: suspend () -> Unit) {
    saveCustomer.invoke()
}
