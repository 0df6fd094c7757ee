package snr.keikopos.data

/** The company the program runs for; tipeUsaha picks the production labels. */
data class Perusahaan(val nama: String, val tipeUsaha: String?)

/**
 * The signed-in user, location and company, read from the settings (the program has no sign-in
 * screen; the user id names a row of the users table).
 */
class SessionManager(private val settings: AppSettingService) {
    val userId: String?
        get() = settings.getStringItem(AppSettingService.KEY_USER_ID, "admin").ifBlank { null }

    fun getLokasi(): String = settings.getStringItem(AppSettingService.KEY_LOKASI, "TK")

    val currentPerusahaan: Perusahaan?
        get() = Perusahaan(
            settings.getStringItem(AppSettingService.KEY_NAMA_PERUSAHAAN, "Toko"),
            settings.getStringItem(AppSettingService.KEY_TIPE_USAHA, "").ifBlank { null }
        )
}
