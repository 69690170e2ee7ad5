/*
 * The start: runs the app in its host (Robolectric) as a phone runs it. The replacement server
 * from stubs/server runs, the manifest's launcher activity starts through the real
 * PrintStudioApp, and a picture of the screen is left at target/start.png. The README's start
 * command runs it; -Dpromotion=URL gives the server's promotion.
 */
package com.sytaren.printstudio.stubs

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val server = Start.server(ReplacementServer().promotionUrl(System.getProperty("promotion")))
        try {
            val activity = Start.launcher()
            Start.idle(2000)
            Start.picture(activity, File("target/start.png"))
        } finally {
            server.stop()
        }
    }
}

/** What the start and the tests share: the server setting, the launch, the main looper, a picture. */
object Start {
    fun server(server: ReplacementServer): ReplacementServer {
        server.start()
        System.setProperty("printstudio.server", server.url())
        return server
    }

    /** Starts the activity that the manifest names as MAIN/LAUNCHER, with the intent a phone gives it. */
    fun launcher(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Runs the main looper until [done] holds (or for [millis] when nothing is asked), letting background work post back. */
    fun idle(millis: Long, done: () -> Boolean = { false }): Boolean {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }

    fun picture(activity: Activity, file: File) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
