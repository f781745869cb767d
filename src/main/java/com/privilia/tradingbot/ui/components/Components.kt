package com.privilia.tradingbot.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * The app's palette: one dark look for every screen (see DanielTradingBotTheme). Text on these
 * surfaces is light, so each accent stays readable on appBackground and appSurface.
 */
val appAccent = Color(0xFF3884FF)
val appSecondaryAccent = Color(0xFF8B5CF6)
val appPositive = Color(0xFF2ECC71)
val appNegative = Color(0xFFFF5C5C)
val appWarning = Color(0xFFF5A623)
val appMuted = Color(0xFF8A96A8)
val appBackground = Color(0xFF0B1220)
val appSurface = Color(0xFF151F32)

/**
 * The card every screen section sits in: an optional eyebrow above the title, a badge or trailing
 * text beside it, a subtitle and hint below it, then the content and an optional footer line.
 */
@Composable
fun SectionCard(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    eyebrow: String? = null,
    badge: String? = null,
    trailing: String? = null,
    footer: String? = null,
    hint: String? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = appSurface),
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            eyebrow?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = appAccent, style = MaterialTheme.typography.labelMedium)
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    title,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                )
                badge?.let { InfoPill(label = "", value = it) }
                trailing?.let { Text(it, color = appMuted, style = MaterialTheme.typography.labelMedium) }
            }
            subtitle?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = appMuted, style = MaterialTheme.typography.bodyMedium)
            }
            hint?.let { HintText(it) }
            content()
            footer?.let { HintText(it) }
        }
    }
}

/** A small rounded label in the given colour, e.g. a bot's status or a trade's side. */
@Composable
fun StatusPill(label: String, accent: Color) {
    Surface(shape = RoundedCornerShape(50), color = accent.copy(alpha = 0.18f)) {
        Text(
            label,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            color = accent,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/** Secondary explanatory text in the muted colour. */
@Composable
fun HintText(text: String) {
    Text(text, color = appMuted, style = MaterialTheme.typography.bodySmall)
}

/** A neutral pill with a label and its value ("Paket: Pro"); a blank label shows the value alone. */
@Composable
fun InfoPill(label: String, value: String) {
    Surface(shape = RoundedCornerShape(50), color = appBackground) {
        Text(
            if (label.isBlank()) value else "$label: $value",
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

/** One row of a label on the left and its value on the right; tone colours the value. */
@Composable
fun LabelValueRow(label: String, value: String, tone: Color? = null) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, modifier = Modifier.weight(1f), color = appMuted, style = MaterialTheme.typography.bodyMedium)
        Text(
            value,
            color = tone ?: MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/** A compact chip with a small label over a value, both in the tone's colour. */
@Composable
fun ValueChip(label: String, value: String, tone: Color) {
    Surface(shape = RoundedCornerShape(12.dp), color = tone.copy(alpha = 0.14f)) {
        Column(modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp)) {
            Text(label, color = tone, style = MaterialTheme.typography.labelSmall)
            Text(value, color = tone, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
        }
    }
}

/** A tile with a title and a large value; the value takes the tone's colour. */
@Composable
fun MetricTile(title: String, value: String, modifier: Modifier = Modifier, tone: Color = appAccent) {
    Surface(modifier = modifier, shape = RoundedCornerShape(14.dp), color = appBackground) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(title, color = appMuted, style = MaterialTheme.typography.labelMedium)
            Text(value, color = tone, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        }
    }
}

private val serverDateTimeOutput = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm", Locale.GERMANY)

/**
 * Shows a server timestamp ("2026-12-18 12:30:00", ISO with or without offset) as
 * "18.12.2026 12:30". Null or blank becomes "-"; text in any other form is shown as it came.
 */
fun formatServerDateTime(value: String?): String {
    val raw = value?.trim().orEmpty()
    if (raw.isEmpty()) return "-"
    val iso = raw.replace(' ', 'T')
    val parsed = runCatching { LocalDateTime.parse(iso) }.getOrNull()
        ?: runCatching { OffsetDateTime.parse(iso).toLocalDateTime() }.getOrNull()
        ?: return raw
    return parsed.format(serverDateTimeOutput)
}

/** Euro amounts in German notation with two decimals: 1234.5 -> "1.234,50 €". */
fun formatEuro(value: Double): String = String.format(Locale.GERMANY, "%,.2f €", value)
