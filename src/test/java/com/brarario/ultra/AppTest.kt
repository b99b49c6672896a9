package com.brarario.ultra

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the stand-in panel once (README's command, any free port) and returns its address. */
val panelUrl: String by lazy {
    val java = System.getProperty("java.home") + "/bin/java"
    val panel = ProcessBuilder(java, "stubs/panel/PanelServer.java", "0").redirectErrorStream(true).start()
    Runtime.getRuntime().addShutdownHook(Thread { panel.destroy() })
    panel.inputStream.bufferedReader().readLine().substringAfter("listening on ")
}

/** The app under Robolectric, pointed at the stand-in panel by the panel.url setting. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun usePanel() {
        System.setProperty("panel.url", panelUrl)
    }

    fun signIn() {
        Prefs.saveCreds(app, "demo", "demo1234")
        Prefs.saveExpiry(app, "2051265600")
        Prefs.saveAccount(app, "Active", "2")
    }

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /** Runs the main looper until the condition holds: network answers arrive on other threads. */
    fun waitFor(condition: () -> Boolean) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    fun started(a: Activity): Intent = shadowOf(a).nextStartedActivity

    fun RecyclerView.count() = adapter!!.itemCount

    fun RecyclerView.row(position: Int): View {
        waitFor { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }
}
