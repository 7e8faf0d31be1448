/*
 * Runs the login screen against the local API server. An account made by a direct sign-up post
 * logs in, stores the same user id in PrefManager and starts MainActivity with the task cleared.
 * Username and password-length checks toast before any request. A rejected login shows the
 * server's message and an unreachable server the generic one. The eye icon toggles masking, and
 * the forgot link opens ForgotPasswordActivity.
 */
package solroro.sg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.solroro.sg.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import solroro.sg.activities.ForgotPasswordActivity;
import solroro.sg.activities.LoginActivity;
import solroro.sg.activities.MainActivity;
import solroro.sg.utils.PrefManager;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private LoginActivity activity;

    @Before
    public void open() throws Exception {
        ApiStub.start();
        activity = Robolectric.setupActivity(LoginActivity.class);
    }

    @Test
    public void accountLogsInAndOpensMain() throws Exception {
        // The id is read from the sign-up reply's data.user.userId, so the test can check that
        // login stores the same one.
        long userId = ApiStub.post("signUp", new JSONObject().put("username", "erin")
                .put("email", "erin@example.com").put("password", "secret12"))
                .getJSONObject("data").getJSONObject("user").getLong("userId");
        fill("erin", "secret12");
        activity.findViewById(R.id.btnLogin).performClick();
        ApiStub.awaitAnswer();

        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(userId, (long) PrefManager.getUid());
        assertEquals("erin@example.com", PrefManager.getEmail());
        // The analytics event is matched by its param text, and the email must never reach that
        // log.
        assertTrue(ApiStub.logged("item_id=normal-login"));
        assertFalse(ApiStub.logged("erin@example.com"));
    }

    @Test
    public void fieldChecksEachWithItsToast() {
        // Each row is username, password and then the expected toast. The two password rows sit
        // just outside the allowed range, at 5 and 25 characters, so both ends of the 6 to 24
        // range are checked.
        String[][] cases = {
                {"", "secret12", "Please enter a valid username"},
                {"erin", "12345", "Please enter a valid password between 6 & 24 characters"},
                {"erin", "1234567890123456789012345", "Please enter a valid password between 6 & 24 characters"},
        };
        for (String[] form : cases) {
            fill(form[0], form[1]);
            activity.findViewById(R.id.btnLogin).performClick();
            assertEquals(form[2], ShadowToast.getTextOfLatestToast());
        }
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void failuresShowTheServerMsgOrSomethingWentWrong() throws Exception {
        // A 24-character password is at the top of the range and passes the local checks, so the
        // unknown user is refused by the server; pressing Done on the password field submits the
        // form.
        fill("nobody", "123456789012345678901234");
        ((EditText) activity.findViewById(R.id.etPassword)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        ApiStub.awaitAnswer();
        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());

        // The fields still hold the rejected login, so this tap sends the same request with no
        // server listening.
        ApiStub.tapWithoutServer(activity.findViewById(R.id.btnLogin)::performClick);
        assertEquals("Something went wrong.\nPlease try again.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The connection failure logs this error event.
        assertTrue(ApiStub.logged("item_name=normal-login-error"));
    }

    @Test
    public void eyeIconAndForgotPassword() {
        EditText password = activity.findViewById(R.id.etPassword);
        ImageView eye = activity.findViewById(R.id.ivPassword);
        eye.performClick();
        assertNull(password.getTransformationMethod());
        assertEquals(R.drawable.eye, shadowOf(eye.getDrawable()).getCreatedFromResId());
        eye.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        // The forgot-password link starts its screen directly, with no request.
        activity.findViewById(R.id.tvForgotPassword).performClick();
        assertEquals(ForgotPasswordActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Sets both fields, so each row replaces the previous row's text.
     */
    private void fill(String username, String password) {
        ((EditText) activity.findViewById(R.id.etUsername)).setText(username);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
    }
}
