/*
 * Reloads forum data for whichever category _forumCategory holds at call time.
 */
package com.privilia.tradingbot.viewmodel

internal suspend fun MainViewModel.refreshForumData() {
    loadForumData(_forumCategory.value)
}
