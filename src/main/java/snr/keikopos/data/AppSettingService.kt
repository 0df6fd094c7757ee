package snr.keikopos.data

import java.io.File
import java.util.Properties

/**
 * The program's settings: string and boolean items kept in settings.properties in the data folder
 * (the system property pos.home, else ~/.pos). Every read sees the file as it is now, so
 * separate instances agree.
 */
class AppSettingService(private val file: File = File(dataDir(), "settings.properties")) {
    companion object {
        const val KEY_DB_PATH = "db_path"
        const val KEY_SERVER_URL = "server_url"
        const val KEY_USER_ID = "user_id"
        const val KEY_LOKASI = "lokasi"
        const val KEY_TIPE_USAHA = "tipe_usaha"
        const val KEY_NAMA_PERUSAHAAN = "nama_perusahaan"

        fun dataDir(): File = File(System.getProperty("pos.home") ?: (System.getProperty("user.home") + "/.pos"))
    }

    private fun load() = Properties().also { p -> if (file.exists()) file.inputStream().use { p.load(it) } }

    fun getStringItem(key: String, default: String): String = load().getProperty(key) ?: default

    @Synchronized
    fun setStringItem(key: String, value: String) {
        val p = load()
        p.setProperty(key, value)
        file.absoluteFile.parentFile?.mkdirs()
        file.outputStream().use { p.store(it, "pos settings") }
    }

    fun getBooleanItem(key: String, default: Boolean): Boolean = load().getProperty(key)?.toBooleanStrictOrNull() ?: default

    fun setBooleanItem(key: String, value: Boolean) = setStringItem(key, value.toString())
}
