package snr.keikopos.feature.produksi

import kotlinx.coroutines.CoroutineScope

// Coroutine block that runs the save action; the scope itself is not used.
class RekananSaveTask(
    private val saveRekanan: suspend () -> Unit
) : suspend (CoroutineScope) -> Unit {
    /**
     * Suspends until saveRekanan finishes; its exceptions propagate to the caller.
     */
    override suspend fun invoke(scope: CoroutineScope) = saveRekanan()
}
