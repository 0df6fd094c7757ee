/*
 * Provides the shared Material 3 pieces the screens are built from: cards, a header bar, compact
 * buttons and fields, a coloured snackbar, badges, an expandable card and a menu tile.
 * CommonUiDimens holds the spacing scale they share. ResponsiveScaleBox is the only one that
 * touches shared state: it measures the space it is given and writes that width into AppState,
 * where the wide-screen flag is derived. CommonDialog and CommonResponsiveSheet register a
 * BackHandler only while they are composed, so back goes to the caller's onDismiss. None of these
 * composables remembers state of its own. Shown, expanded and enabled flags all come from the
 * caller.
 */
package snr.keikopos.global

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SheetState
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import snr.keikopos.util.BackHandler

/**
 * Spacing scale in dp (4, 8, 16, 24) used for padding and gaps by the components below.
 */
object CommonUiDimens {
    val spacingXs = 4.dp
    val spacingSm = 8.dp
    val spacingMd = 16.dp
    val spacingLg = 24.dp
}

/** Fills the space it gets and reports its width to [AppState] (wide from 840.dp). */
@Composable
fun ResponsiveScaleBox(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // BoxWithConstraints exposes the incoming maximum width, and fillMaxSize makes that width the
    // whole space given to the box.
    BoxWithConstraints(modifier.fillMaxSize()) {
        val width = maxWidth
        // SideEffect runs after each successful composition, so AppState receives a width that was
        // actually laid out. updateWindowWidth ignores equal values, so readers of the wide-screen
        // state are not invalidated on every pass.
        SideEffect { AppState.updateWindowWidth(width) }
        content()
    }
}

/** Full-size soft vertical gradient behind a screen. */
@Composable
fun CommonGradientBackground(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    val colors = MaterialTheme.colorScheme
    // The gradient runs from the theme's primaryContainer at 35 % opacity at the top to the plain
    // background colour at the bottom.
    Box(
        modifier.fillMaxSize().background(
            Brush.verticalGradient(listOf(colors.primaryContainer.copy(alpha = 0.35f), colors.background))
        )
    ) { content() }
}

/**
 * Confirmation dialog. The confirm button runs [onConfirm] and then [onDismiss] (the dialog
 * closes); the cancel button runs [onCancel]; a click outside or Escape runs [onDismiss].
 */
@Composable
fun CommonDialog(
    title: String,
    message: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    onCancel: () -> Unit = onDismiss,
    onConfirmLabel: String = "OK",
    cancelLabel: String = "Batal",
) {
    // Back is routed to onDismiss, the same as a click outside the dialog.
    BackHandler { onDismiss() }
    // onCancel defaults to onDismiss, so the cancel button closes the dialog unless the caller
    // gives it another action. The confirm button closes it after onConfirm in every case.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(message) },
        confirmButton = { TextButton(onClick = { onConfirm(); onDismiss() }) { Text(onConfirmLabel) } },
        dismissButton = { TextButton(onClick = onCancel) { Text(cancelLabel) } },
    )
}

/**
 * A sheet shown only while [isShow]: on a wide screen a centred dialog [widthFraction] of the
 * window wide, otherwise a modal bottom sheet using [sheetState]. Escape or a click outside runs
 * [onDismiss].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommonResponsiveSheet(
    isShow: Boolean,
    onDismiss: () -> Unit,
    sheetState: SheetState,
    isWideScreen: Boolean,
    widthFraction: Float = if (isWideScreen) 0.5f else 1f,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Returning early keeps the BackHandler below from being registered while the sheet is hidden.
    if (!isShow) return
    BackHandler { onDismiss() }
    if (isWideScreen) {
        // usePlatformDefaultWidth = false lets the surface size itself against the whole window.
        // widthFraction is then applied to the window width rather than to the platform's default
        // dialog width.
        Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            // widthFraction is clamped to 0.1..1, so 1.5 becomes 1 and 0.05 becomes 0.1. The
            // height is fixed at 85 % of the available height.
            Surface(
                modifier = Modifier.fillMaxWidth(widthFraction.coerceIn(0.1f, 1f)).fillMaxHeight(0.85f),
                shape = RoundedCornerShape(16.dp),
                tonalElevation = 2.dp,
            ) {
                Column(Modifier.fillMaxSize().padding(CommonUiDimens.spacingMd)) { content() }
            }
        }
    } else {
        // sheetState is used only on this narrow path and has no effect when the dialog branch is
        // taken.
        ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
            Column(Modifier.fillMaxWidth().padding(horizontal = CommonUiDimens.spacingMd)) { content() }
        }
    }
}

/** Rounded surface card holding a screen section; [content] is laid out in a column. */
@Composable
fun CommonSurfaceCard(
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(CommonUiDimens.spacingSm),
    content: @Composable ColumnScope.() -> Unit,
) {
    // The card uses the theme's surface colour at 1.dp elevation. contentPadding defaults to
    // spacingSm on all sides.
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        Column(Modifier.padding(contentPadding)) { content() }
    }
}

/** Screen header: a back arrow (when [onBack] is given), the title and a subtitle. */
@Composable
fun CommonTopAppBar(
    title: String,
    subtitle: String = "",
    onBack: (() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
) {
    Surface(color = MaterialTheme.colorScheme.surface, tonalElevation = 1.dp) {
        Row(
            Modifier.fillMaxWidth().heightIn(min = 56.dp).padding(horizontal = CommonUiDimens.spacingXs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Without onBack, a spacer takes the arrow's place so the title does not touch the
            // edge.
            if (onBack != null) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Kembali")
                }
            } else {
                Spacer(Modifier.width(CommonUiDimens.spacingSm))
            }
            // The title column takes the remaining width, so actions stay at the right end. Both
            // texts are cut to one line with an ellipsis.
            Column(Modifier.weight(1f)) {
                Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // An empty subtitle is left out entirely, so no blank second line is drawn.
                if (subtitle.isNotEmpty()) {
                    Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
            actions()
        }
    }
}

/** Small filled button with an optional leading icon, in the [container] colour. */
@Composable
fun CommonCompactButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    leadingIcon: ImageVector? = null,
    container: Color = MaterialTheme.colorScheme.primary,
    enabled: Boolean = true,
) {
    // contentColorFor picks the theme's matching on-colour when container is a colour-scheme
    // colour. For any other colour it falls back to the current content colour.
    Button(
        onClick = onClick,
        modifier = modifier.heightIn(min = 36.dp),
        enabled = enabled,
        shape = RoundedCornerShape(8.dp),
        colors = ButtonDefaults.buttonColors(containerColor = container, contentColor = contentColorFor(container)),
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
    ) {
        // With leadingIcon, a 16.dp icon and a 4.dp gap come before the label. Without it, only
        // the label is shown.
        if (leadingIcon != null) {
            Icon(leadingIcon, contentDescription = null, modifier = Modifier.size(16.dp))
            Spacer(Modifier.width(CommonUiDimens.spacingXs))
        }
        Text(text, style = MaterialTheme.typography.labelLarge)
    }
}

/** Outlined text field with the program's compact text style. */
@Composable
fun CommonCompactOutlinedInput(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    singleLine: Boolean = true,
    readOnly: Boolean = false,
    enabled: Boolean = true,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    trailingIcon: (@Composable () -> Unit)? = null,
) {
    // A placeholder slot is passed only when placeholder is non-null, so a null placeholder draws
    // nothing.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        label = { Text(label) },
        placeholder = placeholder?.let { { Text(it) } },
        singleLine = singleLine,
        readOnly = readOnly,
        enabled = enabled,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        trailingIcon = trailingIcon,
        textStyle = MaterialTheme.typography.bodyMedium,
        shape = RoundedCornerShape(8.dp),
    )
}

/** Snackbar whose background follows [level] ([ToastLevel.color]). */
@Composable
fun CustomToastSnackbar(data: SnackbarData, level: ToastLevel) {
    // Text and action are white over the level's colour, and the snackbar is inset by spacingSm
    // from the host's edges.
    Snackbar(
        snackbarData = data,
        modifier = Modifier.padding(CommonUiDimens.spacingSm),
        shape = RoundedCornerShape(8.dp),
        containerColor = level.color,
        contentColor = Color.White,
        actionColor = Color.White,
    )
}

/** Small rounded label tinted with [color]. */
@Composable
fun BadgeBox(text: String, color: Color) {
    // RoundedCornerShape(50) is 50 percent of the size, which gives a pill. The fill is the colour
    // at 15 % opacity behind text drawn in the full colour.
    Surface(shape = RoundedCornerShape(50), color = color.copy(alpha = 0.15f)) {
        Text(
            text,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
            color = color,
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
        )
    }
}

/** Card with a clickable header (title, [trailingHeader], arrow) that toggles [expanded]. */
@Composable
fun CommonExpandableCard(
    title: String,
    modifier: Modifier = Modifier,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    trailingHeader: @Composable () -> Unit = {},
    content: @Composable ColumnScope.() -> Unit,
) {
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        // The header only reports the toggled value. The card opens or closes only when the caller
        // passes the new value back as expanded.
        Row(
            Modifier.fillMaxWidth().clickable { onExpandedChange(!expanded) }
                .padding(horizontal = CommonUiDimens.spacingMd, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
        ) {
            Text(title, Modifier.weight(1f), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
            trailingHeader()
            Icon(
                if (expanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                contentDescription = if (expanded) "Tutup" else "Buka",
            )
        }
        // Content is composed only while expanded, so any state remembered inside it is lost on
        // collapse.
        if (expanded) {
            Column(Modifier.fillMaxWidth().padding(start = CommonUiDimens.spacingSm, end = CommonUiDimens.spacingSm, bottom = CommonUiDimens.spacingSm)) {
                content()
            }
        }
    }
}

/** Home-menu tile: accent icon, title, description and badges; the whole card is clickable. */
@Composable
fun MenuCard(
    title: String,
    description: String,
    icon: ImageVector,
    badges: List<String>,
    accentColor: Color,
    maxLines: Int = 2,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Card with onClick makes the whole tile a single click target with the card's own click
    // feedback.
    Card(
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // The icon sits centred on a 40.dp rounded square tinted with accentColor at 15 %
            // opacity.
            Box(
                Modifier.size(40.dp).background(accentColor.copy(alpha = 0.15f), RoundedCornerShape(10.dp)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(icon, contentDescription = null, tint = accentColor)
            }
            Text(title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The description is cut to maxLines, 2 by default, with an ellipsis. The title is
            // always limited to one line.
            Text(
                description,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = maxLines,
                overflow = TextOverflow.Ellipsis,
            )
            // The badge row is left out when badges is empty. Each badge is drawn with
            // accentColor.
            if (badges.isNotEmpty()) {
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    badges.forEach { BadgeBox(it, accentColor) }
                }
            }
        }
    }
}
