/*
 * Shows a muted placeholder only while the post list is empty, and renders nothing otherwise.
 */
package com.privilia.tradingbot.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.privilia.tradingbot.model.ForumPostItem
import com.privilia.tradingbot.ui.components.appMuted

@Composable
internal fun PostsEmptyContent(posts: State<List<ForumPostItem>>) {
    // Reading posts.value during composition makes this recompose whenever the list changes.
    if (posts.value.isEmpty()) {
        Text("Noch keine Beiträge in dieser Kategorie.", color = appMuted)
    }
}
