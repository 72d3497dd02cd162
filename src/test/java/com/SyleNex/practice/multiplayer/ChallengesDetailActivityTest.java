/*
 * Checks the challenge hub for the quizathon game against the base class's fake server. Standing
 * is shown from the cache and then replaced by fetched values. Friends are picked from the sheet
 * or from the friends screen, random matches check entry tickets and open a buy panel, invites are
 * shared online and offline, tournaments are joined, and a task screen redirects to a hub. Each
 * test starts from the user's code, first name and city seeded before it; these show up in the
 * rank text, the invite message and the friend extras. Most tests go through start(), which waits
 * for tickets and opponents before clicking.
 */
package com.SyleNex.practice.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.SyleNex.CATestCase;
import com.SyleNex.chat.support.SelectFriendActivity;
import com.SyleNex.common.preferences.Preferences;
import com.helloenglish.b2b.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The challenge hub: standing, friendly and random matches with the ticket check, invites,
 * prices and tournaments.
 */
public class ChallengesDetailActivityTest extends CATestCase {

    /**
     * Runs before each test, so every hub built afterwards reads these values in its onCreate.
     */
    @Before
    public void seedUser() {
        Preferences.put(context, "USER_HELLO_CODE", "ME1");
        Preferences.put(context, "USER_FIRSTNAME", "asha k");
        Preferences.put(context, "LOCATION_CITY", "Pune");
    }

    /**
     * Waits for two separate loads before returning: availableTickets must move off -1 and the
     * opponent list must have at least one child. Clicking tiles before both land would act on
     * empty state.
     */
    private ChallengesDetailActivity start() throws InterruptedException {
        Intent intent = new Intent(context, ChallengesDetailActivity.class).putExtra("gameType", "quizathon");
        ChallengesDetailActivity activity = Robolectric.buildActivity(ChallengesDetailActivity.class, intent).setup().get();
        assertTrue(idleUntil(() -> activity.availableTickets != -1 && ((ViewGroup) activity.findViewById(R.id.opponentListLayout)).getChildCount() > 0));
        return activity;
    }

    private static String text(ChallengesDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void standingShowsTheCacheThenTheServersValues() throws Exception {
        // Cached standing is stored as JSON keyed by game type; the rank 12345 is expected to show
        // as #12,345 and the score as "900 Points".
        Preferences.put(context, "MULTIPLAYER_USER_GAME_INFO", "{\"quizathon\":{\"rank\":\"12345\",\"score\":\"900\",\"all_avg_score\":\"45\"}}");
        // The server holds newer values, which should replace the cached ones once fetched.
        server.stored("multiplayerUsers").put("ME1", new JSONObject().put("name", "asha k").put("rank", "10").put("totalScore", "1000").put("averageScore", "50"));
        // Only onCreate runs here and the looper is not idled, so the assertions below see the
        // cached values alone.
        ChallengesDetailActivity activity = Robolectric.buildActivity(ChallengesDetailActivity.class,
                new Intent(context, ChallengesDetailActivity.class).putExtra("gameType", "quizathon")).create().get();
        assertEquals("900 Points", text(activity, R.id.pointText));
        assertEquals("Pune #12,345", text(activity, R.id.rankText));
        // Showing the cache also copies its average into a preference of its own.
        assertEquals("45", Preferences.get(context, "MULTIPLAYER_USER_GAME_AVG_SCORE", ""));
        // A second hub is built with setup() so that the server fetch completes.
        activity = start();
        ChallengesDetailActivity hub = activity;
        // The fetched total of 1000 appears with digit grouping.
        assertTrue(idleUntil(() -> text(hub, R.id.pointText).equals("1,000 Points")));
        assertEquals("Pune #10", text(activity, R.id.rankText));
        // The prices come in a request of their own.
        assertTrue(idleUntil(() -> !text(hub, R.id.text3).isEmpty()));
        // Prices come from the fake server's fixture: an entry of 2, a win of 50 and the third
        // tile's description.
        assertEquals("Entry 2", text(activity, R.id.text3));
        assertEquals("Win 50", text(activity, R.id.text4));
        assertEquals("Daily cup", text(activity, R.id.tile3Description));
    }

    @Test
    public void friendPickedFromTheSheetOpensAFriendChallenge() throws Exception {
        ChallengesDetailActivity activity = start();
        activity.findViewById(R.id.friendlyMatchTile).performClick();
        // The friendly match tile opens the follower sheet instead of starting a match.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.followerLayout).getVisibility());
        ViewGroup friends = activity.findViewById(R.id.followerListLayout);
        assertEquals("Meera Shah", ((TextView) friends.getChildAt(0).findViewById(R.id.rowTitle)).getText().toString());
        friends.getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MultiPlayerInitiateActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("isFriendChallenge", false));
        assertEquals("FR1", started.getStringExtra("toHelloCode"));
        // The name extra holds only the first word of the row's title.
        assertEquals("Meera", started.getStringExtra("name"));
        assertEquals("friend", started.getStringExtra("type"));

        // Or the friend is picked on the friends screen.
        activity.findViewById(R.id.seeAllFriends).performClick();
        // The friends screen is started for a result; the test builds it from the same intent and
        // hands its result back by hand, since Robolectric does not pass results between
        // activities.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        SelectFriendActivity picker = Robolectric.buildActivity(SelectFriendActivity.class, pick).setup().get();
        ViewGroup list = picker.findViewById(R.id.followerListLayout);
        assertTrue(idleUntil(() -> list.getChildCount() == 1));
        list.getChildAt(0).performClick();
        // receiveResult delivers the picker's result to the hub, which then starts the friend
        // challenge.
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("FR1", shadowOf(activity).getNextStartedActivity().getStringExtra("toHelloCode"));
    }

    @Test
    public void randomMatchNeedsItsEntryTickets() throws Exception {
        ChallengesDetailActivity activity = start();
        // The fixture gives 5 tickets, and a random match costs 1 to enter.
        assertEquals("5", text(activity, R.id.ticketCount));
        assertEquals("Entry 1", text(activity, R.id.text1));
        activity.findViewById(R.id.randomMatchTile).performClick();
        activity.findViewById(R.id.opponentBottomLayout).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MultiPlayerInitiateActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("isRandom", false));
        // wonTicket carries 2 from the price fixture.
        assertEquals(2, started.getIntExtra("wonTicket", 0));

        // A suggested opponent is played with their code.
        ((ViewGroup) activity.findViewById(R.id.opponentListLayout)).getChildAt(0).performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertTrue(started.getBooleanExtra("isRandomOpponent", false));
        assertEquals("OP1", started.getStringExtra("toHelloCode"));

        // With too few tickets the buy panel opens; its purchase answers unpaid.
        activity.setTicketValue(true, 0, 2, 1);
        activity.findViewById(R.id.opponentBottomLayout).performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.buyGameTicket.isVisible());
        ViewGroup packs = activity.buyGameTicket.panel.findViewById(R.id.panelRows);
        // Ticket packs load on their own, and the fixture has two.
        assertTrue(idleUntil(() -> packs.getChildCount() == 2));
        packs.getChildAt(0).performClick();
        // The fake payment answers unpaid, yet the picked pack "10" is still recorded as selected.
        assertEquals("Payment not completed", ShadowToast.getTextOfLatestToast());
        assertEquals("10", activity.buyGameTicket.selectedTicket);
        // Back closes the open panel first, without leaving the hub.
        activity.onBackPressed();
        assertTrue(!activity.buyGameTicket.isVisible());
    }

    @Test
    public void inviteSharesTheInviteLink() throws Exception {
        ChallengesDetailActivity activity = start();
        activity.findViewById(R.id.whatsapp).performClick();
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("com.whatsapp", shared.getPackage());
        String text = shared.getStringExtra(Intent.EXTRA_TEXT);
        // The message opens with the seeded first name, capitalised and cut to its first word.
        assertTrue(text, text.startsWith("Asha challenges you to a game of Quizathon"));
        // The link may be URL-encoded inside the text, so the text is decoded before the user's
        // invite path is searched for.
        assertTrue(text, android.net.Uri.decode(text).contains("/invite/ME1"));
    }

    @Test
    public void offlineInviteSharesTheMessageOnceEachTime() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the hub builds its share text on the offline path.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ChallengesDetailActivity activity = Robolectric.buildActivity(ChallengesDetailActivity.class,
                new Intent(context, ChallengesDetailActivity.class).putExtra("gameType", "quizathon")).setup().get();
        // The share text is filled in asynchronously even without a network.
        assertTrue(idleUntil(() -> activity.shareText != null));
        activity.findViewById(R.id.whatsapp).performClick();
        String first = shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        activity.findViewById(R.id.whatsapp).performClick();
        // A second click shares exactly the same text as the first, so repeated sharing never adds
        // to the message.
        assertEquals(first, shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tournamentIsJoinedFromItsBoard() throws Exception {
        ChallengesDetailActivity activity = start();
        activity.findViewById(R.id.tournamentMatchTile).performClick();
        // The tournament panel appears only after its list has loaded.
        assertTrue(idleUntil(() -> activity.tournamentGame.isVisible()));
        ((ViewGroup) activity.tournamentGame.panel.findViewById(R.id.panelRows)).getChildAt(0).performClick();
        // Picking the first tournament opens its leaderboard panel, whose two rows come from the
        // fake server.
        ViewGroup rows = activity.tournamentLeaderboard.panel.findViewById(R.id.panelRows);
        assertTrue(idleUntil(() -> rows.getChildCount() == 2));
        // Each row shows the rank followed by the player's name.
        assertEquals("#1 Ravi Kumar", ((TextView) rows.getChildAt(0).findViewById(R.id.rowTitle)).getText().toString());
        activity.tournamentLeaderboard.panel.findViewById(R.id.panelAction).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertTrue(started.getBooleanExtra("isTournament", false));
        // The join action carries the id of the chosen tournament.
        assertEquals("t1", started.getStringExtra("tournamentId"));
    }

    @Test
    public void multiplayerTaskOpensTheHubOfItsGame() {
        // The task screen maps its type extra to a game type, opens the hub for that game and
        // finishes itself.
        FetchTournamentDetails task = Robolectric.buildActivity(FetchTournamentDetails.class,
                new Intent(context, FetchTournamentDetails.class).putExtra("type", 46)).setup().get();
        Intent hub = shadowOf(task).getNextStartedActivity();
        assertEquals(ChallengesDetailActivity.class.getName(), hub.getComponent().getClassName());
        assertEquals("spellathon", hub.getStringExtra("gameType"));
        assertTrue(task.isFinishing());
    }
}
