package snr.keikopos.feature.laporan

/** Which filter fields a report's dialog shows. */
data class FilterConfig(
    val showDateRange: Boolean = false,
    val showCategory: Boolean = false,
    val showWarehouse: Boolean = false,
    val showCustomer: Boolean = false,
    val showProduct: Boolean = false,
    val showSupplier: Boolean = false,
    val showAccountCategory: Boolean = false,
    val showAccount: Boolean = false,
    val showSource: Boolean = false,
    val showCustomerType: Boolean = false,
    val showUser: Boolean = false,
    val showLocation: Boolean = false,
    val showStatus: Boolean = false,
    val showSalesUser: Boolean = false
)
