// Part of the host-side stand-ins: the README start command. It does the host's part and no more: runs the API stand-in,
// optionally signs in the seed user named by -Dapp.user, starts the app from its launcher intent under Robolectric,
// waits for the boot to settle and prints what the screen shows (also to target/screen.txt); where native graphics
// load on this machine it saves target/screen.png too.
//   mvn -B -o test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dapp.user=ana@example.com]
package com.evvotec.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import com.evvotec.AppTest
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(StartApp.Runner::class)
class StartApp : AppTest() {

    /** Robolectric's runner, in native graphics mode where this machine has the native runtime (for the PNG). */
    class Runner(type: Class<*>) : RobolectricTestRunner(type) {
        companion object {
            init {
                val os = System.getProperty("os.name").lowercase().let { if ("mac" in it) "mac" else if ("win" in it) "windows" else "linux" }
                val arch = System.getProperty("os.arch").let { if (it == "amd64") "x86_64" else if (it == "arm64") "aarch64" else it }
                if (Runner::class.java.classLoader.getResource("native/$os/$arch/") != null)
                    System.setProperty("robolectric.graphicsMode", "NATIVE")
            }
        }
    }

    @Test
    fun start() {
        System.getProperty("app.user")?.takeIf { it.isNotBlank() }?.let { signIn(it) }
        val activity = launchApp()
        var last = ""
        var since = System.currentTimeMillis()
        val end = since + 30_000
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - since < 2_000) {
            shadowOf(Looper.getMainLooper()).idle()
            val now = "${destination(activity)} ${texts(activity)} ${ApiServer.calls.size}"
            if (now != last) { last = now; since = System.currentTimeMillis() }
            Thread.sleep(50)
        }
        val report = buildString {
            appendLine("destination: ${destination(activity)?.let { activity.resources.getResourceEntryName(it) }}")
            appendLine("server calls: ${ApiServer.calls}")
            appendLine("texts:")
            texts(activity).forEach { appendLine("  $it") }
        }
        println(report)
        File("target").mkdirs()
        File("target/screen.txt").writeText(report)
        try {
            check(System.getProperty("robolectric.graphicsMode") == "NATIVE") { "native graphics are not available here" }
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap).apply { drawColor(Color.WHITE) }
            windows(activity).forEach { view ->
                val at = IntArray(2).also { view.getLocationOnScreen(it) }
                canvas.save(); canvas.translate(at[0].toFloat(), at[1].toFloat()); view.draw(canvas); canvas.restore()
            }
            File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screen: target/screen.png")
        } catch (e: Throwable) {
            println("screen: no PNG (${e.message})")
        }
    }
}
