/*
 * Keeps the Application in a static field set in onCreate, so getInstance returns it to code
 * without a Context; it is null before onCreate runs.
 */
package solroro.sg;

import android.app.Application;

/**
 * The app's Application. PrefManager reaches the application context through getInstance.
 */
public class SolroRoApplication extends Application {

    private static SolroRoApplication instance;

    public static SolroRoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
