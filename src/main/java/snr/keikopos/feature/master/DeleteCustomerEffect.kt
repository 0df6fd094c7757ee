/*
 * Suspends until the supplied delete action completes and does nothing else.
 */
package snr.keikopos.feature.master

internal suspend fun runDeleteCustomer(deleteCustomer: suspend () -> Unit) {
    deleteCustomer.invoke()
}
