package snr.keikopos.db.entities

/** A user of the program; menus holds the keys of the home menus the user may open, comma-separated. */
data class UserEntity(val id: String, val nama: String, val isActive: Int = 1, val menus: String = "")

data class CustomerTypeEntity(val id: String, val nama: String, val isActive: Int = 1)
