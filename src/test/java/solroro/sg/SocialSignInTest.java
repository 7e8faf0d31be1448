/*
 * Runs Google and Facebook sign-in from both the onboarding and login screens. Each screen's
 * button starts a sign-in for result, the test hands back a result intent, and the screen posts
 * the profile to the local API server. A Google account signs in from both screens as the same
 * user id, and a Facebook profile stores FACEBOOK as the account type. Replies missing keys sign
 * nobody in, and cancelled, email-less or errored results toast or log their analytics events.
 */
package solroro.sg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.solroro.sg.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import solroro.sg.activities.LoginActivity;
import solroro.sg.activities.MainActivity;
import solroro.sg.activities.OnboardingActivity;
import solroro.sg.interfaces.ApiObserver;
import solroro.sg.utils.PrefManager;

@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

    /**
     * Every test runs the same steps on both screens.
     */
    private static final Class<?>[] SCREENS = {OnboardingActivity.class, LoginActivity.class};

    @Before
    public void api() throws Exception {
        ApiStub.start();
    }

    @Test
    public void googleAccountSignsInFromBothScreensAsOneUser() throws Exception {
        long firstUid = 0;
        for (Class<?> screen : SCREENS) {
            // signIn asserts that the Google button started its sign-in with code 100; the extras
            // are the profile handed back.
            Activity activity = signIn(screen, R.id.btnGoogleLogin, 100, Activity.RESULT_OK,
                    new Intent().putExtra("displayName", "Gail").putExtra("email", "gail@example.com"));
            ApiStub.awaitAnswer();
            assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertEquals("gail@example.com", PrefManager.getEmail());
            assertEquals("GOOGLE", PrefManager.getAccountType());
            // The first screen's uid is kept and the second must match it, so signing in again
            // with the same email finds the existing user.
            if (firstUid == 0) firstUid = PrefManager.getUid();
            assertEquals(firstUid, (long) PrefManager.getUid());
        }
        assertTrue(ApiStub.logged("item_id=social-login"));
        // The email must not reach analytics.
        assertFalse(ApiStub.logged("gail@example.com"));
    }

    @Test
    public void aSuccessReplyMissingAKeySignsNobodyIn() {
        for (Class<?> screen : SCREENS) {
            ApiObserver activity = (ApiObserver) Robolectric.setupActivity(screen.asSubclass(Activity.class));
            // Calls the ApiObserver callback directly with a reply lacking the other user fields;
            // neither screen may store a user.
            activity.apiResponse(true, 100, "{\"success\":true,\"data\":{\"user\":{\"userId\":7}}}");
            assertEquals(0L, (long) PrefManager.getUid());
            assertEquals("Something went wrong.\nPlease try again.", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void facebookProfileSignsInFromBothScreens() throws Exception {
        for (Class<?> screen : SCREENS) {
            Activity activity = signIn(screen, R.id.btnFacebookLogin, LoginManager.REQUEST_CODE, Activity.RESULT_OK,
                    new Intent().putExtra("name", "Finn").putExtra("email", "finn@example.com"));
            ApiStub.awaitAnswer();
            assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertEquals("finn@example.com", PrefManager.getEmail());
            assertEquals("FACEBOOK", PrefManager.getAccountType());
        }
    }

    @Test
    public void failedSignInsShowOrLogWhy() throws Exception {
        for (Class<?> screen : SCREENS) {
            // A cancelled result with no data and an OK result without an email both end in the
            // Google failure toast.
            Intent[] googleResults = {null, new Intent().putExtra("displayName", "Nomail")};
            for (Intent result : googleResults) {
                signIn(screen, R.id.btnGoogleLogin, 100, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
                assertEquals("Google Sign-in failed", ShadowToast.getTextOfLatestToast());
            }
            // Clears earlier toasts, so the toast checked at the end can only come from the
            // Facebook steps.
            ShadowToast.reset();
            signIn(screen, R.id.btnFacebookLogin, LoginManager.REQUEST_CODE, Activity.RESULT_OK,
                    new Intent().putExtra("name", "Nomail"));
            // Idles the looper so that the email-less Facebook result is fully handled before the
            // next sign-in opens.
            ShadowLooper.idleMainLooper();
            // A cancelled Facebook result, then one carrying an error extra, each log their own
            // event.
            signIn(screen, R.id.btnFacebookLogin, LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED, null);
            signIn(screen, R.id.btnFacebookLogin, LoginManager.REQUEST_CODE, Activity.RESULT_OK,
                    new Intent().putExtra("error", "network"));
        }
        // No attempt in this test stored a user.
        assertEquals(0L, (long) PrefManager.getUid());
        // The email-less Facebook profile is logged under this tag.
        assertFalse(ShadowLog.getLogsForTag("spidey:LoginActivity JSONException ").isEmpty());
        assertEquals("Facebook login failed, valid email not found", ShadowToast.getTextOfLatestToast());
        // Each named failure event must appear at least once across the two screens.
        for (String event : new String[]{"fb-cancel", "fb-exception", "fb-login-cancel", "fb-login-error"}) {
            assertTrue(event, ApiStub.logged("item_name=" + event));
        }
    }

    /** Opens the screen, taps the sign-in button and hands the sign-in screen's result back. */
    private static Activity signIn(Class<?> screen, int button, int requestCode, int resultCode, Intent result) {
        Activity activity = Robolectric.setupActivity(screen.asSubclass(Activity.class));
        activity.findViewById(button).performClick();
        // Takes the sign-in the button started, so its intent can be answered with the given
        // result.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Fails at once if the button used a different request code.
        assertEquals(requestCode, started.requestCode);
        // receiveResult routes the result to the activity's onActivityResult, matched by the
        // started intent.
        shadowOf(activity).receiveResult(started.intent, resultCode, result);
        return activity;
    }
}
