package com.privilia.tradingbot.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.privilia.tradingbot.ui.components.HintText
import com.privilia.tradingbot.ui.components.appBackground
import com.privilia.tradingbot.ui.components.appMuted

/** An icon with its description, shown as a list row's badge. */
data class LabelIcon(val icon: ImageVector, val description: String)

/** A row with a title and a tinted subtitle on the left, an optional badge and the value on the right. */
@Composable
fun ListRow(
    title: String,
    subtitle: String,
    value: String,
    subtitleTint: Color,
    modifier: Modifier = Modifier,
    badge: LabelIcon? = null,
) {
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Column(modifier = Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold)
            Text(subtitle, color = subtitleTint, style = MaterialTheme.typography.bodySmall)
        }
        badge?.let { Icon(it.icon, contentDescription = it.description, tint = appMuted, modifier = Modifier.size(18.dp)) }
        Text(value, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.Bold)
    }
}

/** The placeholder a panel shows while it has no rows. */
@Composable
fun EmptyState(title: String, subtitle: String) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(title, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold)
        HintText(subtitle)
    }
}

@Composable
fun AppSecondaryButton(text: String, onClick: () -> Unit) {
    OutlinedButton(onClick = onClick) { Text(text) }
}

/**
 * A line through the points, scaled between their lowest and highest value (equal values give a
 * flat line in the middle), with the labels of its two ends below. Fewer than two points draw no line.
 */
@Composable
fun LineChartCard(points: List<Float>, modifier: Modifier, color: Color, labelLeading: String, labelTrailing: String) {
    Surface(modifier = modifier, shape = RoundedCornerShape(14.dp), color = appBackground) {
        Column(modifier = Modifier.padding(12.dp)) {
            Canvas(modifier = Modifier.fillMaxWidth().weight(1f)) {
                if (points.size < 2) return@Canvas
                val min = points.min()
                val range = points.max() - min
                val stepX = size.width / (points.size - 1)
                fun yOf(value: Float) = if (range == 0f) size.height / 2 else size.height * (1 - (value - min) / range)
                val path = Path().apply {
                    moveTo(0f, yOf(points[0]))
                    points.forEachIndexed { index, value -> if (index > 0) lineTo(stepX * index, yOf(value)) }
                }
                drawPath(path, color, style = Stroke(width = 3.dp.toPx()))
                drawCircle(color, radius = 4.dp.toPx(), center = Offset(size.width, yOf(points.last())))
            }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                HintText(labelLeading)
                HintText(labelTrailing)
            }
        }
    }
}

/** A coin amount as the server sent it, without trailing zeros: "0.50000000" -> "0.5". */
fun formatQuantity(value: String): String =
    value.toBigDecimalOrNull()?.stripTrailingZeros()?.toPlainString() ?: value
