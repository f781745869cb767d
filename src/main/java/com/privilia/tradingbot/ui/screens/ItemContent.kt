package com.privilia.tradingbot.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.privilia.tradingbot.model.ForumPostItem

class ItemContent(
    private val items: List<Any?>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        @Suppress("NAME_SHADOWING")
        var changed = changed
        scope.apply {
            // `it` is `index`
            sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
            // When bits 0x6 are unset, scope's change status is not yet known, so it is checked
            // here: 0x4 means changed, 0x2 means unchanged.
            if ((changed and 0x6) == 0) {
                changed = changed or (if (composer.changed(scope)) 0x4 else 0x2) }
            // Index gets the same check in bits 0x30.
            if ((changed and 0x30) == 0) {
                changed = changed or (if (composer.changed(index)) 0x20 else 0x10) }
            // The body is skipped only when both inputs are unchanged (0x92 pattern) and bit 0x1
            // does not force it to run.
            if (composer.shouldExecute((changed and 0x93) != 0x92, changed and 0x1)) {
                if (isTraceInProgress()) {
                    traceEventStart(802480018, changed, -0x1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)") }
                // Every item in items must be a ForumPostItem, or this cast throws.
                val item = items[index] as ForumPostItem
                composer.startReplaceGroup(316586713)
                ForumPostCard(item, composer, 0x0)
                composer.endReplaceGroup()
                if (isTraceInProgress()) {
                    traceEventEnd() }
            } else {
                composer.skipToGroupEnd()
            }
        }
    }
}
