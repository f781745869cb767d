package com.privilia.tradingbot.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.privilia.tradingbot.model.ForumCategoryItem
import com.privilia.tradingbot.model.ForumPostItem
import com.privilia.tradingbot.ui.components.HintText
import com.privilia.tradingbot.ui.components.SectionCard
import com.privilia.tradingbot.ui.components.appAccent
import com.privilia.tradingbot.ui.components.formatServerDateTime
import com.privilia.tradingbot.viewmodel.MainViewModel

@Composable
fun CommunityScreen(vm: MainViewModel, modifier: Modifier = Modifier) {
    val posts = vm.forumPosts.collectAsStateWithLifecycle()
    val categories by vm.forumCategories.collectAsStateWithLifecycle()
    val activeCategory = vm.forumCategory.collectAsStateWithLifecycle()
    val canPostPremium = vm.canPostPremiumForum.collectAsStateWithLifecycle()
    val toast by vm.toast.collectAsStateWithLifecycle()
    // Plain remember, so a draft is dropped when the tab is left.
    val title = remember { mutableStateOf("") }
    val body = remember { mutableStateOf("") }
    val draftCategory = remember { mutableStateOf("") }
    val visibility = remember { mutableStateOf("public") }
    // "all" is only a filter; a post always goes into one real category.
    val writeCategories = categories.filter { it.code != "all" }

    // The draft starts in the first real category and moves there again if its category is gone.
    LaunchedEffect(writeCategories) {
        if (writeCategories.none { it.code == draftCategory.value }) {
            draftCategory.value = writeCategories.firstOrNull()?.code.orEmpty()
        }
    }
    // The view model reports a saved post only through its toast (a failure goes to vm.error), and
    // nothing else on this tab raises a toast, so a toast clears the sent title and text.
    LaunchedEffect(toast) {
        if (toast != null) {
            title.value = ""
            body.value = ""
        }
    }

    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            SectionCard(
                title = "Kategorien",
                subtitle = "Fragen, Ideen und Erfahrungen aus der Community",
            ) {
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The chip of the active filter is selected; a tap loads that category.
                    categories.forEach { category ->
                        FilterChip(
                            selected = category.code == activeCategory.value,
                            onClick = { vm.setForumCategory(category.code) },
                            label = { Text("${category.label} (${category.count})") },
                        )
                    }
                }
            }
        }
        item {
            WriteSectionItem(canPostPremium, vm, title, writeCategories, draftCategory, visibility, body)
        }
        item {
            PostsSectionItem(activeCategory, posts)
        }
        items(posts.value) { ForumPostCard(it) }
    }
}

/**
 * The write form. Premium visibility can be picked only while the server allows this user premium
 * posts. The view model checks title and text and reports through vm.error, which the app shows
 * as a toast.
 */
@Composable
internal fun WriteFormBody(
    vm: MainViewModel,
    title: MutableState<String>,
    writeCategories: List<ForumCategoryItem>,
    draftCategory: MutableState<String>,
    visibility: MutableState<String>,
    canPostPremium: State<Boolean>,
    body: MutableState<String>,
) {
    OutlinedTextField(
        value = title.value,
        onValueChange = { title.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Titel") },
    )
    OutlinedTextField(
        value = body.value,
        onValueChange = { body.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Beitrag") },
        minLines = 3,
    )
    HintText("Kategorie")
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        writeCategories.forEach { category ->
            FilterChip(
                selected = draftCategory.value == category.code,
                onClick = { draftCategory.value = category.code },
                label = { Text(category.label) },
            )
        }
    }
    HintText("Sichtbarkeit")
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        FilterChip(
            selected = visibility.value == "public",
            onClick = { visibility.value = "public" },
            label = { Text("Öffentlich") },
        )
        FilterChip(
            selected = visibility.value == "premium",
            onClick = { visibility.value = "premium" },
            label = { Text("Premium") },
            enabled = canPostPremium.value,
        )
    }
    Button(
        onClick = {
            vm.createForumPost(title.value, body.value, draftCategory.value, visibility.value)
        },
        modifier = Modifier.fillMaxWidth(),
        colors = ButtonDefaults.buttonColors(containerColor = appAccent),
    ) {
        Text("Beitrag veröffentlichen")
    }
}

/** One post: category and visibility above the title, author and time below it, then the text. */
@Composable
internal fun ForumPostCard(post: ForumPostItem) {
    SectionCard(
        title = post.title,
        eyebrow = "${categoryLabel(post.category)} · ${if (post.visibility == "premium") "Premium" else "Öffentlich"}",
        subtitle = "${post.username} · ${formatServerDateTime(post.createdAt)}",
    ) {
        Text(post.body, style = MaterialTheme.typography.bodyMedium)
    }
}

/** The label of a category code: "all" is "Alle", any other code is shown capitalised. */
internal fun categoryLabel(code: String): String =
    if (code == "all") "Alle" else code.replaceFirstChar { it.uppercase() }
