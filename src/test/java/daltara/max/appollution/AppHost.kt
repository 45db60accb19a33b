package daltara.max.appollution

import android.app.Activity
import android.net.Uri
import android.os.Looper
import daltara.max.appollution.modules.launch.LaunchActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import envistaserver.EnvistaServer
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.BindException
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import playservicesmaps.PlayServicesMaps

/**
 * The host's part of a start, as Android does it: starts the stand-in Envista server where HostName
 * points, installs the stand-in of Google Play services' map renderer (a device with Play services has it), then launches LaunchActivity and then each activity that
 * the app itself starts, letting each run its own code and looper, until one has stayed on screen for
 * quietMillis without starting another.
 */
object AppHost {

    fun start(quietMillis: Long = 3000): List<Activity> {
        startServer()
        PlayServicesMaps.install()
        val activities = mutableListOf<Activity>(Robolectric.buildActivity(LaunchActivity::class.java).setup().get())
        var lastStart = System.currentTimeMillis()
        while (System.currentTimeMillis() - lastStart < quietMillis || activities.last().isFinishing) {
            shadowOf(Looper.getMainLooper()).idle()
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            if (next == null) {
                Thread.sleep(20)
                continue
            }
            @Suppress("UNCHECKED_CAST")
            val activityClass = Class.forName(next.component!!.className) as Class<out Activity>
            activities += Robolectric.buildActivity(activityClass, next).setup().get()
            lastStart = System.currentTimeMillis()
        }
        return activities
    }

    /**
     * Starts the stand-in server once for the whole test run (a second start finds its port taken).
     */
    fun startServer() {
        val port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.HostName)).port
        try {
            server = EnvistaServer.start(port, File("stubs/server/data"))
        } catch (e: BindException) {
            // already running
        }
    }

    private var server: EnvistaServer? = null

    /**
     * Stops the server that startServer started, for the app's paths without a server; the next
     * startServer brings it back.
     */
    fun stopServer() {
        server!!.stop()
        server = null
    }

    /** A server on 127.0.0.1 (any free port unless one is given) that gives every request the same answer. */
    fun answering(body: String, port: Int = 0): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/") { it.sendResponseHeaders(200, 0); it.responseBody.use { out -> out.write(body.toByteArray()) } }
        start()
    }

    /**
     * Keeps the server's handler threads busy until the returned latch is counted down, or for 5 s at
     * most, so that the replies to the requests made meanwhile come late (within OkHttp's 10 s read limit).
     */
    fun holdReplies(): CountDownLatch {
        val latch = CountDownLatch(1)
        val executor = EnvistaServer::class.java.getDeclaredField("executor").apply { isAccessible = true }.get(server) as ExecutorService
        repeat(4) { executor.execute { latch.await(5, TimeUnit.SECONDS) } }
        return latch
    }
}
