@file:JvmName("PromoComposables")

package app.promo

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp

/** The Compose calls of [WelsaVikLambda] under names that Java can call: an [Icon] with the default tint. */
@Composable
fun icon(painter: Painter, contentDescription: String?, modifier: Modifier) =
    Icon(painter, contentDescription, modifier)

/** `Modifier.padding(all.dp)`. */
fun padding(modifier: Modifier, all: Float): Modifier = modifier.padding(all.dp)
