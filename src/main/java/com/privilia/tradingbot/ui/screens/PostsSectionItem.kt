/*
 * Renders the current-posts card, whose subtitle names the active category and whose badge shows
 * the post count, for example "3".
 */
package com.privilia.tradingbot.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.privilia.tradingbot.model.ForumPostItem
import com.privilia.tradingbot.ui.components.SectionCard

@Composable
internal fun PostsSectionItem(
    activeCategory: State<String>,
    posts: State<List<ForumPostItem>>
) {
    SectionCard(
        title = "Aktuelle Beiträge",
        subtitle = "Gefiltert nach ${categoryLabel(activeCategory.value)}",
        badge = posts.value.size.toString()
    ) {
        // The State itself is passed, not its value, so the empty check reads it inside the card
        // content.
        PostsEmptyContent(posts)
    }
}
