package com.elmemex.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elmemex.base.util.SPUtil
import com.elmemex.stubserver.BackendServer
import com.elmemex.stubserver.WeatherServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The start command (README): starts the app in Robolectric as Android does, from the manifest's
 * launcher activity, follows each screen that hands on to the next, prints its texts and saves a
 * PNG of it under target/screens/. The stand-in servers of stubs/ run on 127.0.0.1 meanwhile, with
 * the app's settings pointed at them. Left out of the plain test run; `mvn test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val backend = BackendServer.start()
        val weather = WeatherServer.start()
        SPUtil.getInstance().putString("backend_url", backend.apiUrl())
        SPUtil.getInstance().putString("pay_url", backend.payUrl())
        SPUtil.getInstance().putString("weather_url", weather.url())
        val dir = File("target/screens").apply { mkdirs() }
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var screen = 0
        // The cap of 10 ends the walk even if screens keep handing on to one another in a cycle.
        while (intent != null && screen < 10) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<out Activity>
            val activity = Robolectric.buildActivity(cls, intent).setup().get()
            // Runs the posts queued during setup, so the texts and the picture show the settled
            // screen.
            ShadowLooper.idleMainLooper()
            screen++
            val name = "%02d-%s".format(screen, cls.simpleName)
            println("== $name")
            texts(activity.window.decorView).forEach { println("   $it") }
            save(activity.window.decorView, File(dir, "$name.png"))
            // Lets delayed hand-offs fire. nextStartedActivity then gives null if nothing was
            // started, which ends the loop.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
            intent = shadowOf(activity).nextStartedActivity
        }
        println("Screens saved in ${dir.absolutePath}")
        backend.stop()
        weather.stop()
    }

    /**
     * Depth-first in child order. A view that is not VISIBLE drops its whole subtree, and blank
     * TextViews, buttons included, are left out.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    private fun save(view: View, file: File) {
        val metrics = view.resources.displayMetrics
        view.measure(
            View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY)
        )
        view.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
        val bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // PNG is lossless, so the quality argument of 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
