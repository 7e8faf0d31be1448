/*
 * Runs the password-reset screen against the local API server. A registered email shows the
 * server's message and closes the screen. An empty or malformed email is rejected with a toast
 * before any request, and an unregistered email shows the server's message but keeps the screen
 * open.
 */
package solroro.sg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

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

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    private ForgotPasswordActivity activity;

    @Before
    public void open() throws Exception {
        ApiStub.start();
        activity = Robolectric.setupActivity(ForgotPasswordActivity.class);
    }

    @Test
    public void knownEmailShowsTheMsgAndCloses() throws Exception {
        // Registers the account directly so that the reset finds it.
        ApiStub.post("signUp", new JSONObject().put("username", "fay")
                .put("email", "fay@example.com").put("password", "secret1"));
        reset("fay@example.com");
        ApiStub.awaitAnswer();
        assertEquals("A password reset link has been sent to fay@example.com", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void badOrUnknownEmailStays() throws Exception {
        for (String email : new String[]{"", "fay@"}) {
            reset(email);
            assertEquals("Please enter a valid Email", ShadowToast.getTextOfLatestToast());
        }
        // No dialog appeared, so neither bad email reached the API.
        assertNull(ShadowDialog.getLatestDialog());

        reset("nobody@example.com");
        ApiStub.awaitAnswer();
        assertEquals("No account found for nobody@example.com", ShadowToast.getTextOfLatestToast());
        // An unknown email leaves the screen open so the user can retry.
        assertFalse(activity.isFinishing());
    }

    /**
     * Sets the email and taps reset; a caller that expects a request must wait for it itself.
     */
    private void reset(String email) {
        ((EditText) activity.findViewById(R.id.etEmail)).setText(email);
        activity.findViewById(R.id.btnReset).performClick();
    }
}
