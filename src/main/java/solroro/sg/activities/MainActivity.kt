/*
 * Builds one WebView with JavaScript on and loads the intent's action_url extra when present,
 * otherwise Config.HOME_URL; the page is chosen once, in onCreate.
 */
package solroro.sg.activities

import android.os.Bundle
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.solroro.sg.R
import kotlinx.android.synthetic.main.activity_main.*
import solroro.sg.Config

/**
 * Shows the portal in a WebView: the action_url that a notification hands on, else HOME_URL.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        webView.settings.javaScriptEnabled = true
        // Links open inside the app's WebView, not in the browser.
        webView.webViewClient = WebViewClient()
        // Only a null extra falls back to HOME_URL; an empty string is loaded as given.
        webView.loadUrl(intent.getStringExtra("action_url") ?: Config.HOME_URL)
    }
}
