package com.norrenex.atoptv.start

import backend.StubBackend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (see README): starts the stand-in backend, then the app from its launcher
 * intent, lets it settle, prints the texts on the screen it reached and saves a screenshot.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val backend = StubBackend.start()
        val runner = AppRunner(backend)
        runner.launchApp()
        runner.settle(quietMs = 2000, timeoutMs = 30000)
        println("Screen: ${runner.current.javaClass.simpleName}")
        runner.texts().forEach { println("  $it") }
        val file = File("target/start-screen.png")
        runner.screenshot(file)
        println("Screenshot: ${file.absolutePath}")
        backend.stop()
    }
}
