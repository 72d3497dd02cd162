/*
 * Tests add, get, update and delete for several stored entities, plus their Parcel round trips.
 * reparcel() writes an object to a Parcel, rewinds it and reads the object back through the given
 * CREATOR; EntityPaymentTest imports it as well. Several round trips parcel the in-memory object
 * after its row has been deleted.
 */
package com.SyleNex.database.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.SyleNex.CATestCase;

import org.json.JSONArray;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class EntityContentTest extends CATestCase {

    /**
     * The finally block recycles the parcel even when reading throws.
     */
    static <T> T reparcel(Parcelable source, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            source.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Builds an unsynced "lesson" session with the given session id and creation value.
     */
    private static ActivitySession session(long sessionId, String createdAt) {
        ActivitySession session = new ActivitySession();
        session.mSessionId = sessionId;
        session.mCreatedAt = createdAt;
        session.mSyncStatus = ActivitySession.SYNC_STATUS.NOT_SYNCED;
        session.activityType = "lesson";
        return session;
    }

    @Test
    public void activitySessionRoundTrip() {
        ActivitySession.addSession(session(2, "200"));
        ActivitySession.addSession(session(1, "100"));
        // Both unsynced sessions come back, with session 1 first even though it was added second.
        ArrayList<ActivitySession> toSync = ActivitySession.getSessionsToBeSynced();
        assertEquals(2, toSync.size());
        assertEquals(1, toSync.get(0).mSessionId);
        assertEquals("lesson", toSync.get(0).activityType);

        // Marking one session SYNCED and saving it drops it from the list.
        toSync.get(0).mSyncStatus = ActivitySession.SYNC_STATUS.SYNCED;
        ActivitySession.updateSession(toSync.get(0));
        toSync = ActivitySession.getSessionsToBeSynced();
        assertEquals(1, toSync.size());
        assertEquals(2, toSync.get(0).mSessionId);

        // Deletion goes by the row id mId as text, not by mSessionId.
        ActivitySession.deleteSession(String.valueOf(toSync.get(0).mId));
        assertTrue(ActivitySession.getSessionsToBeSynced().isEmpty());
    }

    @Test
    public void bookmarkRoundTrip() {
        Bookmark bookmark = new Bookmark();
        bookmark.bookmarkId = "w1";
        bookmark.bookmarkType = 3;
        bookmark.bookmarkFolder = "Words";
        bookmark.bookmarkDate = "2024-01-02";
        bookmark.bookmarkData1 = "extra";
        // A second add with the same id and type returns -1.
        assertNotEquals(-1, Bookmark.add(bookmark));
        assertEquals(-1, Bookmark.add(bookmark));

        bookmark.bookmarkNote = "remember";
        // Update reports one changed row and keeps the fields it was not given new values for,
        // such as bookmarkData1.
        assertEquals(1, Bookmark.update(bookmark));
        Bookmark stored = Bookmark.get("w1", 3);
        assertEquals("remember", stored.bookmarkNote);
        assertEquals("extra", stored.bookmarkData1);
        assertEquals(1, Bookmark.getAllByFolder("Words").size());

        assertEquals(1, Bookmark.deleteBookmark("w1", 3));
        assertTrue(Bookmark.getAll().isEmpty());

        Bookmark copy = reparcel(bookmark, Bookmark.CREATOR);
        assertEquals("w1", copy.bookmarkId);
        assertEquals(3, copy.bookmarkType);
    }

    @Test
    public void bookmarkFolderRoundTrip() {
        BookmarkFolder folder = new BookmarkFolder();
        folder.bookmarkFolder = "Words";
        folder.date = "2024-01-01";
        BookmarkFolder.add(folder);
        BookmarkFolder other = new BookmarkFolder();
        other.bookmarkFolder = "Phrases";
        other.date = "2024-02-01";
        BookmarkFolder.add(other);
        // getAll returns folder names only, with "Phrases" first even though it was added second.
        assertEquals(Arrays.asList("Phrases", "Words"), BookmarkFolder.getAll());

        folder.bookmarkFolder = "Vocabulary";
        // Update finds the row by its old name and renames it. The date stays with the row, and
        // the old name no longer resolves.
        assertEquals(1, BookmarkFolder.update("Words", folder));
        assertNull(BookmarkFolder.getFolder("Words"));
        assertEquals("2024-01-01", BookmarkFolder.getFolder("Vocabulary").date);

        BookmarkFolder.deleteBookmarkFolder("Vocabulary");
        assertEquals(Arrays.asList("Phrases"), BookmarkFolder.getAll());

        BookmarkFolder copy = reparcel(folder, BookmarkFolder.CREATOR);
        assertEquals("Vocabulary", copy.bookmarkFolder);
        assertEquals("2024-01-01", copy.date);
    }

    @Test
    public void chatheadDataRoundTrip() {
        assertTrue(ChatheadData.add(null, new ChatheadData("tip", "c1", 2, 5, 3, 10, 4, 20, "{}")));
        assertEquals(2, ChatheadData.get("c1").showCountDaily);

        // Reading this update back shows the first number as showCountDaily and the third and
        // fourth as showCountWeekly and maxCountWeekly.
        assertTrue(ChatheadData.update(null, "tip", "c1", 3, 5, 4, 10, 5, 20, "{\"a\":1}"));
        ChatheadData stored = ChatheadData.get("c1");
        assertEquals(3, stored.showCountDaily);
        assertEquals("{\"a\":1}", stored.data);

        // Resetting the daily counters of type "tip" zeroes showCountDaily and leaves the weekly
        // count at 4.
        ChatheadData.updateDailyCounters(null, "tip");
        stored = ChatheadData.get("c1");
        assertEquals(0, stored.showCountDaily);
        assertEquals(4, stored.showCountWeekly);

        ChatheadData copy = reparcel(stored, ChatheadData.CREATOR);
        assertEquals("c1", copy.id);
        assertEquals(10, copy.maxCountWeekly);

        // The same id under another type is a row of its own, reset only with its own type.
        assertTrue(ChatheadData.update(null, "offer", "c1", 6, 5, 4, 10, 5, 20, "{}"));
        assertTrue(ChatheadData.update(null, "tip", "c1", 3, 5, 4, 10, 5, 20, "{}"));
        ChatheadData.updateDailyCounters(null, "offer");
        // After the offer row is reset, get("c1") still reads 3, the tip row's untouched daily
        // count.
        assertEquals(3, ChatheadData.get("c1").showCountDaily);
    }

    @Test
    public void chooseWordOfTheDayRoundTripDeletesAndParcels() throws Exception {
        ChooseWordOfTheDayGameDB word = new ChooseWordOfTheDayGameDB();
        word.title = "Animals";
        word.groupid = "g1";
        word.no_of_words = 5;
        word.difficulty = "easy";
        word.offset = 2;
        // A second add with the same group id returns -1.
        assertNotEquals(-1, ChooseWordOfTheDayGameDB.add(word));
        assertEquals(-1, ChooseWordOfTheDayGameDB.add(word));

        word.offset = 3;
        assertEquals(1, ChooseWordOfTheDayGameDB.update(word));
        assertEquals(3, ChooseWordOfTheDayGameDB.get("g1").offset);
        JSONArray all = ChooseWordOfTheDayGameDB.getAll();
        assertEquals(1, all.length());
        // getAll returns JSON objects whose numbers read back as text, so no_of_words is "5".
        assertEquals("5", all.getJSONObject(0).getString("no_of_words"));

        // Delete reports one removed row, after which get returns null.
        assertEquals(1, ChooseWordOfTheDayGameDB.deleteBookmark("g1", 0));
        assertNull(ChooseWordOfTheDayGameDB.get("g1"));

        ChooseWordOfTheDayGameDB copy = reparcel(word, ChooseWordOfTheDayGameDB.CREATOR);
        assertEquals("Animals", copy.title);
        assertEquals("g1", copy.groupid);
        assertEquals(5, copy.no_of_words);
        assertEquals(3, copy.offset);
    }

    @Test
    public void forumLogRoundTrip() {
        ForumLogDB log = new ForumLogDB();
        log.logId = "L1";
        log.questionText = "How?";
        log.date = "2024-03-01";
        log.helloCode = "HC1";
        assertNotEquals(-1, ForumLogDB.add(log));
        assertEquals(1, ForumLogDB.getAll().size());

        log.description = "answered";
        assertEquals(1, ForumLogDB.update(log));
        ForumLogDB stored = ForumLogDB.get("L1");
        assertEquals("answered", stored.description);
        assertEquals("HC1", stored.helloCode);

        // Delete by log id reports one removed row; the parcel below uses the copy read before the
        // delete.
        assertEquals(1, ForumLogDB.deleteLog("L1"));
        assertTrue(ForumLogDB.getAll().isEmpty());

        ForumLogDB copy = reparcel(stored, ForumLogDB.CREATOR);
        assertEquals("L1", copy.logId);
        assertEquals("HC1", copy.helloCode);
    }
}
