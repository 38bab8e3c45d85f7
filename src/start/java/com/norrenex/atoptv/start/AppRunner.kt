package com.norrenex.atoptv.start

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import backend.StubBackend
import io.reactivex.schedulers.TestScheduler
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Runs the app under Robolectric the way Android would: activities start from intents, the one
 * below pauses, a finished one is destroyed and hands its result back, and the main looper runs
 * between the background threads' replies. Used by the start command and the tests.
 */
class AppRunner(val backend: StubBackend, private val computation: TestScheduler? = null) {

    private val stack = mutableListOf<ActivityController<out Activity>>()

    /** Intents the app handed to activities of other apps (store, installer, settings). */
    val outsideIntents = mutableListOf<Intent>()

    val current: Activity get() = stack.last().get()

    init {
        System.setProperty("service.baseUrl", backend.baseUrl())
        // Robolectric's clock starts in the past; the guide compares airings with today.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
    }

    fun launch(intent: Intent): Activity {
        stack.lastOrNull()?.windowFocusChanged(false)?.pause()
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
            .setup().windowFocusChanged(true)
        stack.add(controller)
        return controller.get()
    }

    fun launchApp(): Activity = launch(
        RuntimeEnvironment.getApplication().packageManager
            .getLaunchIntentForPackage("com.norrenex.atoptv")!!
    )

    /** Runs the app until nothing changes for quietMs, or until timeoutMs has passed. */
    fun settle(quietMs: Long = 400, timeoutMs: Long = 15000) {
        val end = System.currentTimeMillis() + timeoutMs
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() < end) {
            if (step()) quietSince = System.currentTimeMillis()
            else if (System.currentTimeMillis() - quietSince > quietMs) return
            Thread.sleep(10)
        }
    }

    /** Runs until the condition holds (failing after timeoutMs). */
    fun until(timeoutMs: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out on ${current.javaClass.simpleName}: ${texts()}" }
            step()
            Thread.sleep(10)
        }
    }

    /** One round: due timers, the main looper's work, then any activity started or finished. */
    fun step(): Boolean {
        computation?.triggerActions()
        val looper = shadowOf(Looper.getMainLooper())
        var changed = !looper.isIdle
        looper.idle()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        if (started != null) {
            changed = true
            if (started.component?.packageName == "com.norrenex.atoptv") launch(started) else outsideIntents.add(started)
        }
        val finished = stack.filter { it.get().isFinishing }
        for (controller in finished) {
            changed = true
            val top = controller === stack.last()
            stack.remove(controller)
            val activity = controller.get()
            if (top) stack.lastOrNull()?.let { below ->
                val shadow = shadowOf(activity)
                val request = shadowOf(below.get()).nextStartedActivityForResult
                if (request != null) shadowOf(below.get()).receiveResult(request.intent, shadow.resultCode, shadow.resultIntent)
                below.resume().windowFocusChanged(true)
            }
            controller.windowFocusChanged(false).pause().stop().destroy()
        }
        return changed
    }

    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** Presses a button (DialogInterface.BUTTON_…) of the dialog on screen, then runs the app. */
    fun clickDialogButton(which: Int) {
        when (val shown = dialog()) {
            is android.app.AlertDialog -> shown.getButton(which)
            is androidx.appcompat.app.AlertDialog -> shown.getButton(which)
            else -> error("no alert on screen: ${texts()}")
        }.performClick()
        settle()
    }

    /** The texts on screen: the top activity's, then those of a dialog over it. */
    fun texts(): List<String> {
        val roots = listOfNotNull(current.window.decorView, dialog()?.window?.decorView)
        return roots.flatMap { collectTexts(it) }
    }

    private fun collectTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { collectTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun screenshot(file: File) {
        val view = current.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        dialog()?.window?.decorView?.let { dialogView ->
            val canvas = Canvas(bitmap)
            canvas.translate((view.width - dialogView.width) / 2f, (view.height - dialogView.height) / 2f)
            dialogView.draw(canvas)
        }
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
