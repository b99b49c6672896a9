/*
 * Opens the app the way a launcher would: it resolves the package's launch intent to its activity
 * class and builds that activity through Robolectric. It then walks the visible view tree and
 * prints a line for each view with an id from the app's own package. The test asserts nothing, so
 * it passes unless startup throws, and its output is a text listing of the first screen.
 */
package com.brarario.ultra

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's start under Robolectric, its host here (README: `mvn -q test -Dtest=Launch`): starts
 * the manifest's launcher activity through the launcher intent and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The !! fails the test if the manifest declares no launcher activity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(intent.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(launcher, intent).setup().get()
        // A single idle runs what setup posted to the main looper before the screen is printed.
        shadowOf(Looper.getMainLooper()).idle()
        println("== ${launcher.simpleName}")
        show(activity.window.decorView)
    }

    private fun show(v: View) {
        // A hidden view is skipped together with its whole subtree.
        if (!v.isShown) return
        // Only leaf views carrying an app id are printed, which leaves out framework ids. A
        // TextView with empty text prints its hint instead.
        if (v !is ViewGroup && v.id != View.NO_ID && v.resources.getResourcePackageName(v.id) == v.context.packageName) {
            val text = (v as? TextView)?.let { it.text.ifEmpty { it.hint ?: "" } } ?: ""
            println("${v.resources.getResourceEntryName(v.id)} (${v.javaClass.simpleName}): $text")
        }
        if (v is ViewGroup) for (i in 0 until v.childCount) show(v.getChildAt(i))
    }
}
