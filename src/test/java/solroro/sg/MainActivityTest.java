/*
 * Checks MainActivity's WebView twice: built with no extras it has JavaScript on and loads
 * Config.HOME_URL, and built from an intent carrying action_url it loads that URL instead.
 */
package solroro.sg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.solroro.sg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import solroro.sg.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void loadsHomeUrlOrTheGivenActionUrl() {
        WebView home = Robolectric.setupActivity(MainActivity.class).findViewById(R.id.webView);
        assertTrue(home.getSettings().getJavaScriptEnabled());
        assertEquals(Config.HOME_URL, shadowOf(home).getLastLoadedUrl());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("action_url", "https://arcadeportal.example/challenge/3");
        // buildActivity is used here because it accepts the intent carrying the extra, which
        // setupActivity with only a class does not.
        WebView challenge = Robolectric.buildActivity(MainActivity.class, intent).setup().get().findViewById(R.id.webView);
        assertEquals("https://arcadeportal.example/challenge/3", shadowOf(challenge).getLastLoadedUrl());
    }
}
