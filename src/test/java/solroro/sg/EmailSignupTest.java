/*
 * Runs the email sign-up screen against the local API server. A valid form stores the returned
 * user in PrefManager and starts MainActivity with the task cleared. The field checks stop at the
 * first failing field with its own toast before any request is made, server and connection
 * failures toast and stay on the screen, and the eye icons toggle password masking. ApiStub.start
 * runs before each screen is built, so api.base.url is already set when the activity makes
 * requests.
 */
package solroro.sg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.solroro.sg.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import solroro.sg.activities.CustomSignupActivity;
import solroro.sg.activities.MainActivity;
import solroro.sg.utils.PrefManager;

@RunWith(RobolectricTestRunner.class)
public class EmailSignupTest {

    private CustomSignupActivity activity;

    @Before
    public void open() throws Exception {
        ApiStub.start();
        // setupActivity takes the activity to resumed, so its views and listeners exist before
        // fill runs.
        activity = Robolectric.setupActivity(CustomSignupActivity.class);
    }

    @Test
    public void signUpStoresTheUserAndOpensMainWithTheTaskCleared() throws Exception {
        fill("ann", "ann@example.com", "secret1", "secret1");
        activity.findViewById(R.id.btnSignup).performClick();
        // Nothing below is settled until awaitAnswer sees the progress dialog close.
        ApiStub.awaitAnswer();

        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The flag is tested with a mask because other flags may be set alongside it.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // A positive uid shows the server's user id was stored; a signed-out uid reads back as 0,
        // as the next test checks.
        assertTrue(PrefManager.getUid() > 0);
        assertEquals("ann", PrefManager.getUserName());
        assertEquals("ann@example.com", PrefManager.getEmail());
        assertEquals("EMAIL", PrefManager.getAccountType());
        assertNotNull(PrefManager.getToken());
        assertNotNull(PrefManager.getCookieId());
        assertTrue(activity.isFinishing());
        // The event is found by its param text, and the email must not appear in any analytics log
        // line.
        assertTrue(ApiStub.logged("item_id=sign-up"));
        assertFalse(ApiStub.logged("ann@example.com"));
    }

    @Test
    public void aSuccessReplyMissingAKeySignsNobodyIn() {
        // Calls the ApiObserver callback directly with code 101 and a success reply that lacks the
        // other user fields; the screen must treat it as a failure, store nothing and start
        // nothing.
        activity.apiResponse(true, 101, "{\"success\":true,\"data\":{\"user\":{\"userId\":7}}}");
        assertEquals(0L, (long) PrefManager.getUid());
        assertEquals("Something went wrong.\nPlease try again.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void fieldChecksRunInOrderEachWithItsToast() {
        // Each row is username, email, password, repeat and then the expected toast. The rows fix
        // one field at a time, so each toast shows which check runs next: for example, the second
        // row fails on the empty email and the third on an email with nothing after the at sign.
        String[][] cases = {
                {"", "", "", "", "Please enter a valid username"},
                {"bob", "", "", "", "Please enter a valid Email"},
                {"bob", "bob@", "", "", "Please enter a valid Email"},
                {"bob", "bob@example.com", "12345", "", "Password must be at least 6 characters long"},
                {"bob", "bob@example.com", "secret1", "", "Password must be same"},
                {"bob", "bob@example.com", "secret1", "secret2", "Your password does not match"},
        };
        for (String[] form : cases) {
            fill(form[0], form[1], form[2], form[3]);
            activity.findViewById(R.id.btnSignup).performClick();
            assertEquals(form[4], ShadowToast.getTextOfLatestToast());
        }
        // No progress dialog ever appeared, so no row reached the API.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void failuresShowTheServerMsgOrSomethingWentWrong() throws Exception {
        // Registers the username first by a direct post, so the screen's later sign-up with the
        // same username and another email is refused.
        ApiStub.post("signUp", new org.json.JSONObject().put("username", "carl")
                .put("email", "carl@example.com").put("password", "secret1"));
        // Pressing Done on the repeat-password field submits the form just as the button does.
        fill("carl", "carl2@example.com", "secret1", "secret1");
        ((EditText) activity.findViewById(R.id.etRepeatPassword)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        ApiStub.awaitAnswer();
        // The server's msg text becomes the toast.
        assertEquals("Username already taken", ShadowToast.getTextOfLatestToast());

        fill("dave", "dave@example.com", "secret1", "secret1");
        // With nothing listening, the request fails: the generic message shows, the dialog closes
        // and no screen starts.
        ApiStub.tapWithoutServer(activity.findViewById(R.id.btnSignup)::performClick);
        assertEquals("Something went wrong.\nPlease try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The failure also logs an error event.
        assertTrue(ApiStub.logged("item_name=sign-up-error"));
    }

    @Test
    public void eyeIconsShowAndHideThePasswords() {
        // Each pair is a password field and its eye icon.
        int[][] pairs = {{R.id.etPassword, R.id.ivPassword}, {R.id.etRepeatPassword, R.id.ivRepeatPassword}};
        for (int[] pair : pairs) {
            EditText field = activity.findViewById(pair[0]);
            ImageView eye = activity.findViewById(pair[1]);
            eye.performClick();
            // The first tap unmasks the field: there is no transformation and the open-eye
            // drawable shows.
            assertNull(field.getTransformationMethod());
            assertEquals(R.drawable.eye, shadowOf(eye.getDrawable()).getCreatedFromResId());
            eye.performClick();
            // The second tap masks the field again and shows the closed-eye drawable.
            assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
            assertEquals(R.drawable.eye_closed, shadowOf(eye.getDrawable()).getCreatedFromResId());
        }
    }

    /**
     * Sets all four fields every time, so a row never inherits text from the previous one.
     */
    private void fill(String username, String email, String password, String repeat) {
        ((EditText) activity.findViewById(R.id.etUsername)).setText(username);
        ((EditText) activity.findViewById(R.id.etEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        ((EditText) activity.findViewById(R.id.etRepeatPassword)).setText(repeat);
    }
}
