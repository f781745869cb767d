// Start command of the app on this host (run by `mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`):
// starts the stand-in for the platform backend, points the app at it through tradingbot.baseUrl, launches the
// real MainActivity under Robolectric, prints the texts of the first screen and saves target/start-screen.png.
package com.privilia.tradingbot.stub

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.privilia.tradingbot.MainActivity
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class StartApp {
    // The stand-in must run (and tradingbot.baseUrl be set) before the activity first touches ApiClient.
    @get:Rule(order = 0)
    val backend = TestRule { base, _ -> println("Backend stand-in: ${StubBackend.startOnce()}"); base }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        // The app's first request (check-login) runs on an IO thread; give it time to answer, then settle.
        rule.waitUntil(15_000) { texts().isNotEmpty() }
        Thread.sleep(1_500)
        rule.waitForIdle()
        val texts = texts()
        println("First screen shows:\n" + texts.joinToString("\n") { "  $it" })

        // captureToImage() fails under Robolectric here; drawing the decor view works under NATIVE graphics.
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/start-screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot ${bitmap.width}x${bitmap.height}: ${file.absolutePath}")
        assertTrue("the first screen shows no text", texts.isNotEmpty())
    }

    private fun texts(): List<String> = rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap(::walk)

    private fun walk(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.EditableText)?.text.orEmpty()).filter { it.isNotBlank() } +
            node.children.flatMap(::walk)
}
