/*
 * Drives the people list and the pending-requests screen through Robolectric. Both screens talk to
 * the test server stub held by the base class, whose recorded requests and stored data the tests
 * inspect. Results are also read from the local Friends and FriendsFollowers tables. Server
 * replies arrive asynchronously, so assertions wait with idleUntil on a toast, a request or a view
 * state. Rows are rebuilt from the adapter after each action, so each check sees the list's
 * current data.
 */
package com.SyleNex.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.SyleNex.CATestCase;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.Friends;
import com.SyleNex.database.entity.FriendsFollowers;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.user.profile.UserPublicProfile;
import com.helloenglish.b2b.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The people list (follow, load more, open a profile) and the pending friend requests (accept,
 * reject, empty).
 */
public class FriendsScreensTest extends CATestCase {

    /**
     * Every test acts as the user with hello code "MEMB105". The server stub's follow data is
     * keyed by this code.
     */
    @Before
    public void giveHelloCode() {
        Preferences.put(context, "USER_HELLO_CODE", "MEMB105");
    }

    /**
     * Asks the adapter for a new view with nothing to recycle, so the row reflects the adapter's
     * data as it is now. After a follow, for example, the row shows the following marker.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * The people arrive as a JSON array string in the "friendList" extra. Adding a search word
     * lets the list fetch more results from the server.
     */
    private FBFriendsList people(String friendList, String searchWord) {
        Intent intent = new Intent(context, FBFriendsList.class).putExtra("friendList", friendList);
        if (searchWord != null) {
            intent.putExtra("searchWord", searchWord);
        }
        return Robolectric.buildActivity(FBFriendsList.class, intent).setup().get();
    }

    @Test
    public void followingAPersonStoresAndMarksTheRow() throws Exception {
        // A person flagged as already following the user gets the "follow back" label on the
        // button.
        FBFriendsList screen = people("[{\"email\":\"asha@acme.example\",\"name\":\"Asha Rao\",\"helloCode\":\"ASHA102\",\"city\":\"Pune\",\"isFollower\":true}]", null);
        ListView list = screen.findViewById(R.id.friends_list);
        View row = row(list, 0);
        assertEquals("Asha Rao", ((TextView) row.findViewById(R.id.name)).getText().toString());
        TextView follow = row.findViewById(R.id.followButton);
        assertEquals(context.getString(R.string.friend_follow_back), follow.getText().toString());

        follow.performClick();
        String done = String.format(context.getString(R.string.follwing_user), "Asha Rao");
        // The toast text is formatted with the person's name. It appears only after the
        // asynchronous follow request has returned.
        assertTrue(idleUntil(() -> done.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("ASHA102", server.lastRequest("addFriendByHellocode").getString("friend_hellocode"));
        // The follow is stored locally under the hello code and the current source language, with
        // isFollowing held as the string "true".
        assertEquals("true", FriendsFollowers.get("ASHA102", Defaults.getInstance(context).fromLanguage).isFollowing);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.followingTV).getVisibility());
    }

    @Test
    public void aRefusedFollowLeavesTheRowUnfollowed() throws Exception {
        // The server stub already lists this code among the user's follows, so the follow request
        // is refused.
        server.stored("following").put("MEMB105", new JSONArray().put("ASHA102"));
        FBFriendsList screen = people("[{\"email\":\"asha@acme.example\",\"name\":\"Asha Rao\",\"helloCode\":\"ASHA102\"}]", null);
        ListView list = screen.findViewById(R.id.friends_list);
        row(list, 0).findViewById(R.id.followButton).performClick();
        assertTrue(idleUntil(() -> server.lastRequest("addFriendByHellocode") != null));
        // The condition never holds, so this only idles for the short limit, giving the refusal
        // handler time to run before the row is checked.
        idleUntil(() -> false, 1);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.followButton).getVisibility());
        assertNull(FriendsFollowers.get("ASHA102", Defaults.getInstance(context).fromLanguage));

        // An unknown code: the server's message is shown.
        FBFriendsList other = people("[{\"email\":\"x@y\",\"name\":\"X\",\"helloCode\":\"NOPE1\"}]", null);
        row(other.findViewById(R.id.friends_list), 0).findViewById(R.id.followButton).performClick();
        // For a hello code that nobody holds, the screen shows the server's message, which names
        // the code.
        assertTrue(idleUntil(() -> "No one else has the code NOPE1".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void searchLoadsMoreAndARowOpensTheProfile() throws Exception {
        JSONArray page = new JSONArray();
        // Ten results fill the list, and with a search word set the list adds a load-more footer,
        // which sits at adapter position 10.
        for (int i = 0; i < 10; i++) {
            page.put(new JSONObject().put("email", "p" + i + "@x").put("name", "Person " + i).put("helloCode", "P" + i));
        }
        FBFriendsList screen = people(page.toString(), "a");
        ListView list = screen.findViewById(R.id.friends_list);
        assertEquals(1, list.getFooterViewsCount());

        ListAdapter adapter = list.getAdapter();
        // Clicking the footer repeats the search with the same word. The server's two results
        // replace the ten rows and the footer goes away, so the count drops to 2.
        adapter.getView(10, null, list).performClick();
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 2));
        assertEquals("a", server.lastRequest("searchUserProfile").getString("searchWord"));
        assertEquals("Asha Rao", ((TextView) row(list, 0).findViewById(R.id.name)).getText().toString());
        assertEquals(0, list.getFooterViewsCount());

        // Tapping the second row opens the public profile with that person's email and the row
        // position (1) as extras.
        list.performItemClick(row(list, 1), 1, 1);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserPublicProfile.class.getName(), opened.getComponent().getClassName());
        assertEquals("ravi@acme.example", opened.getStringExtra("emailId"));
        assertEquals(1, opened.getIntExtra("position", -1));
    }

    /**
     * The loading layout is hidden once the screen has finished building its list, so callers can
     * inspect rows immediately.
     */
    private PendingRequestActivity pending(Intent intent) throws Exception {
        PendingRequestActivity screen = Robolectric.buildActivity(PendingRequestActivity.class, intent).setup().get();
        assertTrue(idleUntil(() -> screen.findViewById(R.id.loading_layout).getVisibility() == View.GONE));
        return screen;
    }

    /**
     * Inserts a pending request straight into TableFriends, with the pending flag set and the
     * current source language, bypassing Friends.add.
     */
    private static void storePending(String email, String name) {
        ContentValues values = new ContentValues();
        values.put(Friends.COLUMN_FRIEND_ID, email);
        values.put(Friends.COLUMN_FRIEND_NAME, name);
        values.put(Friends.COLUMN_FRIEND_IS_PENDING, 1);
        values.put(Friends.COLUMN_FRIEND_LANGUAGE, Defaults.getInstance(com.SyleNex.common.CAApplication.getApplication()).fromLanguage);
        new DatabaseInterface(com.SyleNex.common.CAApplication.getApplication()).getWritableDatabase().insert("TableFriends", null, values);
    }

    @Test
    public void acceptingAndRejectingRequests() throws Exception {
        storePending("bo@acme.example", "Bo Lee");
        storePending("ravi@acme.example", "Ravi Kumar");
        // No pendingList extra is given. Opened as if from a notification, the screen lists the
        // two stored requests.
        PendingRequestActivity screen = pending(new Intent(context, PendingRequestActivity.class).putExtra("openfromNotification", true));
        ListView list = screen.findViewById(R.id.pending_list);
        assertEquals(2, list.getAdapter().getCount());
        // The test does not fix the row order, so it finds which position holds the first stored
        // request.
        int bo = "Bo Lee".equals(((TextView) row(list, 0).findViewById(R.id.name)).getText().toString()) ? 0 : 1;

        row(list, bo).findViewById(R.id.accept).performClick();
        String accepted = String.format(context.getString(R.string.accept_friend), "Bo Lee");
        assertTrue(idleUntil(() -> accepted.equals(ShadowToast.getTextOfLatestToast())));
        // Accepting sends flag "1". Locally the friend then holds 45 coins and status 0, so it is
        // no longer pending, and the screen's result becomes RESULT_OK.
        assertEquals("1", server.lastRequest("acceptFriendRequest").getString("flag"));
        assertEquals(45, Friends.get("bo@acme.example", "").coins);
        assertEquals(0, Friends.get("bo@acme.example", "").status);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // The accepted row has left the list, so the remaining request is now at position 0.
        row(list, 0).findViewById(R.id.reject).performClick();
        String removed = String.format(context.getString(R.string.remove_friend), "Ravi Kumar");
        assertTrue(idleUntil(() -> removed.equals(ShadowToast.getTextOfLatestToast())));
        // Rejecting deletes the local row. With no requests left, the empty-state layout shows,
        // and the server's pending list for the member is emptied.
        assertNull(Friends.get("ravi@acme.example", ""));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_pending_layout).getVisibility());
        assertEquals(0, server.stored("friendRequests").getJSONObject("pending").getJSONArray("member@acme.example").length());
    }

    @Test
    public void noRequestsShowTheEmptyState() throws Exception {
        // An empty JSON array in the "pendingList" extra goes straight to the empty state.
        PendingRequestActivity screen = pending(new Intent(context, PendingRequestActivity.class).putExtra("pendingList", "[]"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_pending_layout).getVisibility());

        // A request the server no longer holds: the row stays, the failure is told.
        PendingRequestActivity stale = pending(new Intent(context, PendingRequestActivity.class)
                .putExtra("pendingList", "[{\"email\":\"asha@acme.example\",\"name\":\"Asha Rao\"}]"));
        ListView list = stale.findViewById(R.id.pending_list);
        assertFalse(stale.findViewById(R.id.no_pending_layout).getVisibility() == View.VISIBLE);
        row(list, 0).findViewById(R.id.accept).performClick();
        // Accepting a request the server does not hold still sends the request and shows a toast,
        // but the row is not removed.
        assertTrue(idleUntil(() -> server.lastRequest("acceptFriendRequest") != null && ShadowToast.getTextOfLatestToast() != null));
        assertEquals(1, list.getAdapter().getCount());
    }
}
