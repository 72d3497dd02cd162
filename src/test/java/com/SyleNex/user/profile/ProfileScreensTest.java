/*
 * Checks two profile screens against the fake server. The certified-test screen lists the
 * signed-in user's results, or shows a toast when that user has none. The switch-user screen
 * checks the email, stores it and restarts the launcher as a new task.
 */
package com.SyleNex.user.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.SyleNex.CATestCase;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.japanese.english.LauncherActivity;
import com.helloenglish.b2b.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ProfileScreensTest extends CATestCase {

    @Test
    public void certifiedTestsShowTheUsersHistoryOrTheToast() throws Exception {
        CertifiedTestDetails screen = Robolectric.buildActivity(CertifiedTestDetails.class).setup().get();
        TextView history = screen.findViewById(R.id.certifiedTestString);
        assertTrue(idleUntil(() -> history.getText().length() > 0));
        // Each result is one "name: percent" line, ending with a newline, the last included.
        assertEquals("Spoken English level 1: 80%\nGrammar level 2: 72%\n", history.getText().toString());

        // This email has no stored tests on the server, so the second screen shows only the toast.
        Preferences.put(context, "USER_EMAIL", "new@acme.example");
        Robolectric.buildActivity(CertifiedTestDetails.class).setup();
        assertTrue(idleUntil(() -> "You don't have any test details.".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void switchingToAValidEmailRestartsTheAppAsThatUser() {
        SwitchUserWithEmail screen = Robolectric.buildActivity(SwitchUserWithEmail.class).setup().get();
        View login = screen.findViewById(R.id.login);
        EditText email = screen.findViewById(R.id.userEmail);
        EditText password = screen.findViewById(R.id.password);
        email.setText("abc");
        // The login button stays hidden until both fields hold text.
        assertTrue(login.getVisibility() != View.VISIBLE);
        password.setText("secret");
        assertEquals(View.VISIBLE, login.getVisibility());
        login.performClick();
        // "abc" fails the email check, so nothing is stored.
        assertEquals(screen.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());

        email.setText("second@acme.example");
        login.performClick();
        // Idles the main looper for seven seconds in two steps, so that delayed work posted after
        // login runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("second@acme.example", Preferences.get(context, "USER_EMAIL", ""));
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), restart.getComponent().getClassName());
        // The exact flags clear the old task, so the app restarts fresh as the new user.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertTrue(screen.isFinishing());
    }
}
