/*
 * Shows the splash layout with white system bars, then routes by the stored user id. A non-zero id
 * goes straight to MainActivity. An id of 0 waits Config.SPLASH_TIMEOUT, then checks again and
 * opens MainActivity or OnboardingActivity.
 */
package solroro.sg.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.solroro.sg.R;

import pl.droidsonroids.gif.GifImageView;

import solroro.sg.Config;
import solroro.sg.utils.PrefManager;

public class SplashActivity extends AppCompatActivity {

    private static SplashActivity instance;
    private GifImageView splashImage;

    /**
     * Returns the most recently created splash screen, or null before any onCreate has run.
     */
    public static SplashActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.splash_screen);
        splashImage = findViewById(R.id.splash);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        getWindow().setNavigationBarColor(getResources().getColor(R.color.colorWhite));
        getWindow().setStatusBarColor(getResources().getColor(R.color.colorWhite));
        // getUid falls back to 0L, never null, so a non-zero id means a stored user and the splash
        // is skipped with no transition animation.
        if (PrefManager.getUid() != null && PrefManager.getUid() != 0) {
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            overridePendingTransition(0, 0);
            finish();
        }
        // The delayed task reads the id again, so an id saved during the wait still leads to
        // MainActivity.
        if (PrefManager.getUid() == 0)
            new Handler().postDelayed(() -> runOnUiThread(() -> {
                if (PrefManager.getUid() != null && PrefManager.getUid() != 0) {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    overridePendingTransition(0, 0);
                    finish();
                }
                else {
                    startActivity(new Intent(SplashActivity.this, OnboardingActivity.class));
                    finish();
                }
            }), Config.SPLASH_TIMEOUT);
    }
}
