package daltara.max.appollution.modules.splashScreen

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import daltara.max.appollution.R
import daltara.max.appollution.modules.map.MapGoogleActivity

/**
 * The splash: shown while the app starts, then opens the map. Like AdminActivity, it must be started
 * with EXTRA_DATA.
 */
class SplashScreenActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.extras?.containsKey(EXTRA_DATA) != true) {
            throw UnsupportedOperationException("Activity should be started with $EXTRA_DATA")
        }
        setContentView(R.layout.activity_splash_screen)
        openMap()
    }

    private fun openMap() {
        startActivity(Intent(this, MapGoogleActivity::class.java))
        finish()
    }

    companion object {
        private const val EXTRA_DATA = "EXTRA_DATA"
    }
}
