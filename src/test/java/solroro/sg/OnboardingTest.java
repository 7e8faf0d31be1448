/*
 * Checks the onboarding screen's navigation. The sign-up button and the login text start their
 * screens, and the policy text carries clickable spans whose covered words are the link labels;
 * clicking each span starts an ACTION_VIEW intent for its page.
 */
package solroro.sg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.solroro.sg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import solroro.sg.activities.CustomSignupActivity;
import solroro.sg.activities.LoginActivity;
import solroro.sg.activities.OnboardingActivity;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @Test
    public void buttonsAndPolicyLinksOpenTheirScreens() {
        Activity onboarding = Robolectric.setupActivity(OnboardingActivity.class);
        onboarding.findViewById(R.id.btnSignup).performClick();
        assertEquals(CustomSignupActivity.class.getName(), next(onboarding).getComponent().getClassName());
        onboarding.findViewById(R.id.tvLogin).performClick();
        assertEquals(LoginActivity.class.getName(), next(onboarding).getComponent().getClassName());

        TextView policy = onboarding.findViewById(R.id.tvPolicy);
        Spanned text = (Spanned) policy.getText();
        // Every ClickableSpan across the whole text is collected, and the loop expects at least
        // two of them.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        String[] words = {"Terms of service", "Privacy policy"};
        String[] pages = {"https://portal.example/information/terms", "https://portal.example/information/privacy"};
        for (int i = 0; i < 2; i++) {
            // The span's start and end in the text cut out exactly the linked words.
            assertEquals(words[i], text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString());
            links[i].onClick(policy);
            Intent page = next(onboarding);
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(pages[i], page.getDataString());
        }
    }

    /**
     * getNextStartedActivity also removes the intent it returns, so each call sees the next start.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
