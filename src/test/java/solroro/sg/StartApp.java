/*
 * Builds each activity from its intent's component class and follows only one hop past the
 * launcher activity. It then walks the view tree depth first and prints, for each view, its text,
 * or else its hint in brackets, or else a non-TextView's content description in parentheses.
 */
package solroro.sg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start under Robolectric, its host here (not a test: the README's start command runs
 * it). It opens the manifest's launcher activity, lets the splash delay pass and prints the screen
 * that the app lands on with the words its views show.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = open(launch);
        // Two seconds of looper time runs any callback posted with a delay up to that long; a
        // longer splash delay would leave the launcher screen as the one printed.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Only the first started activity is followed; anything that screen starts in turn is
        // ignored.
        if (next != null) activity = open(next);
        System.out.println("Screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The component's class name is loaded and narrowed to Activity so buildActivity can take
        // it.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // A TextView with neither text nor hint prints nothing; only views that are not
            // TextViews fall back to the content description.
            if (!TextUtils.isEmpty(text.getText())) System.out.println("  " + text.getText());
            else if (!TextUtils.isEmpty(text.getHint())) System.out.println("  [" + text.getHint() + "]");
        } else if (!TextUtils.isEmpty(view.getContentDescription())) {
            System.out.println("  (" + view.getContentDescription() + ")");
        }
        if (view instanceof ViewGroup) {
            // Children print in index order after their parent, so the output follows the layout's
            // depth-first order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
