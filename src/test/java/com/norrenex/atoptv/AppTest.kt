package com.norrenex.atoptv

import backend.State
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import backend.StubBackend
import com.norrenex.atoptv.app.Constant
import com.norrenex.atoptv.start.AppRunner
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * Each test runs the app against a fresh stand-in backend; Rx's computation scheduler (the
 * minute and hour watchers) runs on a clock the test moves.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var backend: StubBackend
    lateinit var app: AppRunner
    val clock = TestScheduler()

    @Before
    fun startBackend() {
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        backend = StubBackend.start()
        app = AppRunner(backend, clock)
    }

    @After
    fun stopBackend() {
        RxJavaPlugins.reset()
        backend.stop()
    }

    fun passMinutes(minutes: Long) {
        clock.advanceTimeBy(minutes, TimeUnit.MINUTES)
        app.settle()
    }

    /**
     * An account this device signed in to before (linked, its email kept by the app); test code
     * alone gives it packages (billing).
     */
    fun signedInAccount(vararg packages: String): State.Account =
        backend.state().addAccount("viewer@example.com", "secret1", "Pat Viewer").also {
            it.packages.addAll(packages)
            backend.state().link(Constant.UNIQUE_DEVICE_ID, it)
            RuntimeEnvironment.getApplication().getSharedPreferences("preference_name", 0).edit()
                .putString("prefs_logged_in_username", it.email).commit()
        }
}

fun AppTest.shows(textId: Int) = app.texts().contains(app.current.getString(textId))

fun AppTest.view(id: Int): View = app.current.findViewById<View>(id)!!

fun AppTest.requests(path: String) = backend.requestLines().count { it.startsWith("GET $path") }

/** The focused view of the top activity's window. */
/** A remote key press as the window gets it (focus moves as on a device); hold for a long press. */
fun AppTest.press(code: Int, hold: Boolean = false) {
    val root = app.current.window.decorView.viewRootImpl
    root.dispatchInputEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
    if (hold) idle(1000)
    root.dispatchInputEvent(KeyEvent(KeyEvent.ACTION_UP, code))
    idle(300)
}

fun AppTest.idle(ms: Long) {
    app.settle(quietMs = 50)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    app.settle(quietMs = 50)
}

fun AppTest.focused(): View = app.current.window.decorView.findFocus()

/** Thrown in place of ending the JVM when the app exits its process. */
class AppExited : SecurityException()

/** Runs the block, which must make the app end its process; the test JVM stays up. */
@Suppress("DEPRECATION", "removal")
fun expectExit(block: () -> Unit) {
    val previous = System.getSecurityManager()
    System.setSecurityManager(object : SecurityManager() {
        override fun checkPermission(perm: java.security.Permission) {}
        override fun checkExit(status: Int) = throw AppExited()
    })
    try {
        block()
        throw AssertionError("the app did not exit")
    } catch (exited: AppExited) {
    } finally {
        System.setSecurityManager(previous)
    }
}
