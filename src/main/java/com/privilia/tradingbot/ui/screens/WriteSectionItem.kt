/*
 * Renders the post-writing card. Its badge shows "Pro/Premium aktiv" when canPostPremium is true
 * and "Basic" otherwise. All form state goes on to WriteFormBody inside the card.
 */
package com.privilia.tradingbot.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.privilia.tradingbot.model.ForumCategoryItem
import com.privilia.tradingbot.ui.components.SectionCard
import com.privilia.tradingbot.viewmodel.MainViewModel

@Composable
internal fun WriteSectionItem(
    canPostPremium: State<Boolean>,
    vm: MainViewModel,
    title: MutableState<String>,
    writeCategories: List<ForumCategoryItem>,
    draftCategory: MutableState<String>,
    visibility: MutableState<String>,
    body: MutableState<String>
) {
    SectionCard(
        title = "Beitrag schreiben",
        subtitle = "Stelle eine Frage oder teile eine Beobachtung möglichst klar.",
        badge = if (canPostPremium.value) "Pro/Premium aktiv" else "Basic"
    ) {
        // The MutableState holders pass through unchanged, so WriteFormBody can update the title,
        // category, visibility and body, and the caller that owns them sees those changes.
        WriteFormBody(vm, title, writeCategories, draftCategory, visibility, canPostPremium, body)
    }
}
