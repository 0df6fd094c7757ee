/*
 * Holds the app's version name and integer version code as fixed values.
 */
package snr.keikopos

object BuildKonfig {
    val APP_VERSION: String = "5.0.2"
    val VERSION_CODE: Int = 502
}
