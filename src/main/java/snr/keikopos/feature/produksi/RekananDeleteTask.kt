package snr.keikopos.feature.produksi

import kotlinx.coroutines.CoroutineScope

// Coroutine block that runs the delete action; the scope itself is not used.
class RekananDeleteTask(
    private val deleteRekanan: suspend () -> Unit
) : suspend (CoroutineScope) -> Unit {
    /**
     * Suspends until deleteRekanan finishes; its exceptions propagate to the caller.
     */
    override suspend fun invoke(scope: CoroutineScope) = deleteRekanan()
}
