/*
 * Starts the Compose UI edge to edge and hands it the services fetched for this activity.
 */
package app.ixlefen

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import app.ixlefen.platform.AndroidServices
import app.ixlefen.ui.App

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val services = AndroidServices.get(this)
        // The lambda captures services, so App receives the same instance on every recomposition.
        setContent { App(services) }
    }
}
