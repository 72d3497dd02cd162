/*
 * Exercises the invite screen, which fetches or reuses the user's referral code and builds an
 * install link that carries it for each sharing channel. Each share is recorded with the server,
 * or kept in the unsynced list when the server refuses it, and a friend's code is accepted only
 * once. Tests start the screen through started, which waits until the loading overlay is gone.
 * They then click share buttons and compare the started intents with links rebuilt by link.
 * Preferences and the test server's stored collections confirm the counts, codes and kept
 * requests.
 */
package com.SyleNex.referral.refer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.SyleNex.CATestCase;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.SyncService;
import com.helloenglish.b2b.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

public class InviteFriendsTest extends CATestCase {

    /**
     * A shortener that answers null, as a failing service may.
     */
    @Implements(Shortener.class)
    public static class ShadowNullShortener {
        /**
         * Takes the place of the shortener's static method only in the test that lists this shadow
         * in its Config, so sharing must fall back to the long link.
         */
        @Implementation
        protected static String getShortenURL(String longUrl) {
            return null;
        }
    }

    /**
     * Starts the screen and waits until its share links are built and the overlay is gone.
     */
    private InviteFriends started() throws Exception {
        InviteFriends screen = Robolectric.buildActivity(InviteFriends.class).setup().get();
        // The overlay turning GONE signals that the code is known and the links are built, so
        // shares made after this see the final text.
        assertTrue(idleUntil(() -> screen.findViewById(R.id.loading_layout).getVisibility() == View.GONE));
        return screen;
    }

    /**
     * Returns the install link that carries the code for the source.
     */
    private String link(String source, String code) throws Exception {
        // The campaign query is URL-encoded with the channel as source and the code as content,
        // then put in place of %s in the store link. URLEncoder turns spaces into plus signs, so
        // App Referral becomes App+Referral.
        return context.getString(R.string.app_store_link_b2b).replace("%s", URLEncoder.encode(
                "utm_campaign=App Referral&utm_source=" + source + "&utm_medium=referral&utm_content=" + code, "UTF-8"));
    }

    private Intent share(InviteFriends screen, int button) {
        screen.findViewById(button).performClick();
        // Returns null when the click started no activity, which the tests use to detect a share
        // that did not happen.
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Shares through the button and waits until the server has recorded the request, as a user
     * comes back from one app before sharing through the next.
     */
    private Intent shareAndRecord(InviteFriends screen, int button) throws Exception {
        // The count is taken before sharing. Waiting for exactly one more keeps the shares in
        // step, so each request is recorded before the next click.
        int recorded = server.storedArray("referralRequests").length();
        Intent sent = share(screen, button);
        assertTrue(idleUntil(() -> server.storedArray("referralRequests").length() == recorded + 1));
        return sent;
    }

    private static String text(InviteFriends screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void myCodeIsFetchedShownAndSharedThroughEachApp() throws Exception {
        InviteFriends screen = started();
        // The code is taken from the server's stored codes for the signed-in user, and must be
        // both shown and cached in preferences.
        String code = server.stored("userCodes").getString("member@acme.example");
        assertEquals(code, text(screen, R.id.referral_code));
        assertEquals(code, Preferences.get(context, "USER_HELLO_CODE", ""));
        assertTrue(screen.findViewById(R.id.helloCodeBox).isFocusable());

        // Each channel name pairs with the package the send intent targets; the name also becomes
        // the source in the expected link.
        String[][] apps = {{"WhatsApp", "com.whatsapp"}, {"Messenger", "com.facebook.orca"}, {"Twitter", "com.twitter.android"}, {"Facebook", "com.facebook.katana"}};
        int[] buttons = {R.id.whatsapp, R.id.messenger, R.id.twitter, R.id.facebook};
        for (int i = 0; i < apps.length; i++) {
            Intent sent = shareAndRecord(screen, buttons[i]);
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(apps[i][1], sent.getPackage());
            // The link must come right after the last newline of the shared text.
            assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + link(apps[i][0], code)));
        }
        assertTrue(shareAndRecord(screen, R.id.sms).getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + link("SMS", code)));
        // E-mail goes through a chooser, whose inner intent has the mail type and whose text
        // contains the link.
        Intent mail = shareAndRecord(screen, R.id.email).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(link("Email", code)));

        // Four apps plus SMS and e-mail give six recorded requests, and the screen's own counter
        // in preferences agrees.
        assertEquals(6, server.storedArray("referralRequests").length());
        assertEquals(6, Preferences.get(context, "USER_REFERRAL_REQUESTS", 0));
        JSONObject request = server.storedArray("referralRequests").getJSONObject(0);
        assertEquals(code, request.getString("referralId"));
        assertEquals("member@acme.example", request.getString("uid"));
        assertEquals(context.getPackageName(), request.getString("source"));
    }

    @Test
    public void aFriendsCodeIsAcceptedOnce() throws Exception {
        InviteFriends screen = started();
        View submit = screen.findViewById(R.id.submitCode);
        // Submit stays disabled while the box is empty and becomes enabled once text is typed.
        assertFalse(submit.isEnabled());
        ((EditText) screen.findViewById(R.id.helloCodeBox)).setText("FRIE101");
        assertTrue(submit.isEnabled());
        submit.performClick();
        // Success hides the code layout, sets the flag and stores the code under the user on the
        // server. A new screen then keeps the layout hidden because of the flag.
        assertTrue(idleUntil(() -> screen.findViewById(R.id.helloCodeLayout).getVisibility() == View.GONE));
        assertEquals("Successfully submitted.", ShadowToast.getTextOfLatestToast());
        assertTrue(Preferences.get(context, "FRIEND_REFERRAL_CODE", false));
        assertEquals("FRIE101", server.stored("acceptedReferrals").getString("member@acme.example"));
        assertEquals(View.GONE, started().findViewById(R.id.helloCodeLayout).getVisibility());

        // Clearing the flag shows the layout again, but the server refuses a second code, so the
        // layout stays visible.
        Preferences.put(context, "FRIEND_REFERRAL_CODE", false);
        InviteFriends again = started();
        ((EditText) again.findViewById(R.id.helloCodeBox)).setText("FRIE101");
        again.findViewById(R.id.submitCode).performClick();
        assertTrue(idleUntil(() -> "A friend's code was already accepted".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.VISIBLE, again.findViewById(R.id.helloCodeLayout).getVisibility());
    }

    @Test
    public void anUnknownOrEmptyCodeIsRefused() throws Exception {
        InviteFriends screen = started();
        // An empty box is refused on the device with a toast, and no request reaches the server.
        screen.findViewById(R.id.submitCode).performClick();
        assertEquals(context.getString(R.string.invalid_number), ShadowToast.getTextOfLatestToast());
        assertNull(server.lastRequest("acceptReferralRequestNew"));

        ((EditText) screen.findViewById(R.id.helloCodeBox)).setText("NOPE1");
        // An unknown code reaches the server, whose refusal leaves both the layout and the flag
        // unchanged.
        screen.findViewById(R.id.submitCode).performClick();
        assertTrue(idleUntil(() -> "Invalid code".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.helloCodeLayout).getVisibility());
        assertFalse(Preferences.get(context, "FRIEND_REFERRAL_CODE", false));
    }

    @Test
    public void aStoredCodeIsSharedWithoutAskingAndARefusedRecordIsKept() throws Exception {
        // With a cached code, the screen shows it without asking the server.
        Preferences.put(context, "USER_HELLO_CODE", "ZZZ1");
        InviteFriends screen = started();
        assertEquals("ZZZ1", text(screen, R.id.referral_code));
        assertNull(server.lastRequest("getUserCode"));

        // The server refuses this record, so the request is kept as JSON under
        // SyncService.UNSYNCED_URLS, with its function, params and a URL on the test server.
        // Nothing is stored server-side.
        share(screen, R.id.whatsapp);
        assertTrue(idleUntil(() -> Preferences.get(context, SyncService.UNSYNCED_URLS, "").contains("ZZZ1")));
        JSONObject kept = new JSONArray(Preferences.get(context, SyncService.UNSYNCED_URLS, "")).getJSONObject(0);
        assertEquals("saveReferralRequest", kept.getString("function"));
        assertEquals("ZZZ1", kept.getJSONObject("params").getString("referralId"));
        assertTrue(kept.getString("url"), kept.getString("url").startsWith(server.getHost()));
        assertEquals(0, server.storedArray("referralRequests").length());
    }

    @Test
    public void aMissingAppShowsItsToast() throws Exception {
        InviteFriends screen = started();
        // checkActivities(true) makes starting an unresolvable intent fail. The share starts
        // nothing, a toast names the missing client, the button stays usable and no request is
        // counted.
        shadowOf((Application) context).checkActivities(true);
        assertNull(share(screen, R.id.whatsapp));
        assertEquals(context.getString(R.string.no_whatsapp_client), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.whatsapp).isEnabled());
        assertEquals(0, Preferences.get(context, "USER_REFERRAL_REQUESTS", 0));
    }

    @Test
    public void offlineWithoutACodeNothingIsShared() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen cannot fetch a code, so it shows the network toast and
        // starts no share.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        InviteFriends screen = started();
        assertEquals(context.getString(R.string.network_error_1), ShadowToast.getTextOfLatestToast());
        assertNull(share(screen, R.id.whatsapp));
        assertNull(server.lastRequest("getUserCode"));
    }

    @Test
    @Config(shadows = ShadowNullShortener.class, instrumentedPackages = "com.SyleNex.referral.refer")
    public void aShortenerAnsweringNullKeepsTheLongLink() throws Exception {
        InviteFriends screen = started();
        String code = text(screen, R.id.referral_code);
        // The shared text still ends with the full link that link rebuilds.
        String shared = share(screen, R.id.whatsapp).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.endsWith("\n" + link("WhatsApp", code)));
    }
}
