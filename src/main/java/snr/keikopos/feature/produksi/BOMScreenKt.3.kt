package snr.keikopos.feature.produksi

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.models.LokasiModel

// Lokasi picker of the material form: shows the selected location and lets the user pick one or reset to default.
@Composable
private fun ExposedDropdownMenuBoxScope.lokasiDropdownBox(listLokasi: MutableState<List<LokasiModel>>, lokasiBahan: MutableState<String>, lokasiExpanded: MutableState<Boolean>) {
    val selectedLokasi = readListLokasi(listLokasi).firstOrNull { it.kode == readLokasiBahan(lokasiBahan) }
    // A code with no matching location shows as its raw text, so a stale code stays visible
    // instead of turning blank.
    val selectedText = selectedLokasi?.nama
        ?: readLokasiBahan(lokasiBahan).ifBlank { "— Default" }

    CommonCompactOutlinedInput(
        value = selectedText,
        onValueChange = { onLokasiChanged(it) },
        label = "Lokasi",
        modifier = Modifier
            .fillMaxWidth()
            .menuAnchor(type = ExposedDropdownMenuAnchorType.PrimaryNotEditable, enabled = true),
        readOnly = true,
        trailingIcon = { lokasiTrailingIcon(lokasiExpanded) }
    )

    ExposedDropdownMenu(
        expanded = isLokasiExpanded(lokasiExpanded),
        onDismissRequest = { setLokasiExpanded(lokasiExpanded, false) }
    ) {
        // Choosing this entry stores an empty code, which the field above shows as "— Default".
        DropdownMenuItem(
            text = { },
            onClick = {
                writeLokasiBahan(lokasiBahan, "")
                setLokasiExpanded(lokasiExpanded, false)
            }
        )
        for (lokasi in readListLokasi(listLokasi)) {
            // Each entry stores kode, the key matched at the top, and shows nama, falling back to
            // kode when nama is null.
            DropdownMenuItem(
                text = { Text(lokasi.nama ?: lokasi.kode) },
                onClick = {
                    writeLokasiBahan(lokasiBahan, lokasi.kode)
                    setLokasiExpanded(lokasiExpanded, false)
                }
            )
        }
    }
}
