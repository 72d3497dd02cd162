/*
 * Exercises the static storage methods of the Friends, RecordFeedback, Resume and ResumeService
 * entities. Each test writes through add or update, then reads back through the entity's getters
 * and JSON list builders. Each test then passes a stored object through reparcel and the entity's
 * CREATOR, checking that the Parcelable form keeps the key fields. The three private builders fill
 * in fixed, predictable values so the assertions can check for them. The asserted row counts
 * assume that every test starts with empty tables.
 */
package com.SyleNex.database.entity;

import static com.SyleNex.database.entity.EntityContentTest.reparcel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.SyleNex.CATestCase;

import org.json.JSONArray;
import org.junit.Test;

import java.util.ArrayList;

public class EntityUserTest extends CATestCase {

    /**
     * The pending argument goes into status. A status of 1 puts the friend in
     * getPendingFriendList, and 0 leaves it out. Coins start at 5, so a later value of 12 shows
     * that updateFriendCoins took effect.
     */
    private static Friends friend(String id, String helloCode, int pending) {
        Friends friend = new Friends();
        friend.friendId = id;
        friend.helloCode = helloCode;
        friend.name = "Name " + id;
        friend.coins = 5;
        friend.status = pending;
        return friend;
    }

    /**
     * Every record shares the question id "q1", so get("q1") returns all of them, and
     * questionNumber tells them apart.
     */
    private static RecordFeedback feedback(int number, int status) {
        RecordFeedback feedback = new RecordFeedback();
        feedback.questionId = "q1";
        feedback.questionNumber = number;
        feedback.title = "Record " + number;
        feedback.status = status;
        return feedback;
    }

    /**
     * The resume name is derived from the resume id, so "r1" becomes "cv-r1". That lets a lookup
     * by payment id be checked against the right resume.
     */
    private static ResumeService resumeService(String resumeId, String paymentId, int status) {
        ResumeService service = new ResumeService();
        service.resumeId = resumeId;
        service.paymentId = paymentId;
        service.resumeName = "cv-" + resumeId;
        service.status = status;
        return service;
    }

    @Test
    public void friendsRoundTrip() {
        // Both add and update insert when no matching row exists, so mixing them still yields two
        // rows.
        Friends.add(friend("a@x", "HA", 0));
        Friends.update(friend("b@x", "HB", 0));
        assertEquals(2, Friends.getAll().size());

        // Updating a friend whose id and hello code are already stored replaces that row: the
        // count stays at 2 and the new city is read back.
        Friends changed = friend("a@x", "HA", 0);
        changed.city = "Pune";
        changed.rank = 3;
        Friends.update(changed);
        assertEquals(2, Friends.getAll().size());
        // Looks the friend up by hello code alone, with null as the second argument.
        Friends stored = Friends.get("HA", null);
        assertEquals("Pune", stored.city);
        // A friend without a hello code is saved by its id alone.
        Friends.update(friend("c@x", null, 0));
        assertEquals(3, Friends.getAll().size());

        // The email passed matches no stored friend, yet the table still ends up empty.
        Friends.clearfriendData("me@x");
        assertTrue(Friends.getAll().isEmpty());

        // stored was read before the clear, so the copy comes from the object in memory, not from
        // the table.
        Friends copy = reparcel(stored, Friends.CREATOR);
        assertEquals("a@x", copy.friendId);
        assertEquals(3, copy.rank);
    }

    @Test
    public void pendingListHoldsOnlyPendingUntilCoinsAreSet() throws Exception {
        Friends.add(friend("a@x", "HA", 1));
        Friends.add(friend("b@x", "HB", 0));
        JSONArray pending = Friends.getPendingFriendList("en");
        assertEquals(1, pending.length());
        assertEquals("a@x", pending.getJSONObject(0).getString("email"));
        assertEquals(1, pending.getJSONObject(0).getInt("isPending"));

        // Passing "12" returns 1 and stores coins as the integer 12. It also takes the friend out
        // of the pending list, so both friends then appear in getMyFriendList.
        assertEquals(1, Friends.updateFriendCoins("HA", "12"));
        assertEquals(0, Friends.getPendingFriendList("en").length());
        JSONArray mine = Friends.getMyFriendList("en");
        assertEquals(2, mine.length());
        assertEquals("a@x", mine.getJSONObject(0).getString("email"));
        assertEquals(12, mine.getJSONObject(0).getInt("coins"));
    }

    @Test
    public void removeFriendDeletesByIdOrHelloCode() {
        Friends.add(friend("a@x", "HA", 1));
        Friends.add(friend("b@x", "HB", 1));
        Friends.add(friend("c@x", "HC", 0));
        // removeFriend matches either a friend id or a hello code. One removal uses each key,
        // leaving only the third friend.
        Friends.removeFriend("a@x");
        Friends.removeFriend("HB");
        ArrayList<Friends> left = Friends.getAll();
        assertEquals(1, left.size());
        assertEquals("c@x", left.get(0).friendId);
        // A match on either argument counts as existing: the unknown id paired with the hello code
        // "HC" returns true.
        assertFalse(Friends.isFriendEntryAlreadyExist("HA", null));
        assertTrue(Friends.isFriendEntryAlreadyExist("new@x", "HC"));
    }

    @Test
    public void recordFeedbackRoundTrip() {
        // update inserts question number 1 because no row for it exists yet.
        RecordFeedback.update(feedback(1, RecordFeedback.UNSUBMITTED));
        RecordFeedback.add(feedback(2, RecordFeedback.UNSUBMITTED));
        assertEquals(2, RecordFeedback.get("q1").size());

        RecordFeedback submitted = feedback(1, RecordFeedback.SUBMITTED);
        submitted.date = "2024-05-01";
        // The question id and number match the first record, so update overwrites its status and
        // date, and the total stays at 2.
        RecordFeedback.update(submitted);
        // The question number is passed as the string "1".
        RecordFeedback stored = RecordFeedback.get("q1", "1");
        assertEquals(RecordFeedback.SUBMITTED, stored.status);
        assertEquals("2024-05-01", stored.date);
        assertEquals(2, RecordFeedback.getAll().size());

        RecordFeedback copy = reparcel(stored, RecordFeedback.CREATOR);
        assertEquals("q1", copy.questionId);
        assertEquals(1, copy.questionNumber);
        assertEquals(RecordFeedback.SUBMITTED, copy.status);
    }

    @Test
    public void resumeRoundTrip() {
        Resume resume = new Resume();
        resume.resumeId = "r1";
        resume.totalPages = 2;
        Resume.add(resume);
        assertEquals(2, Resume.get("r1").totalPages);

        // The same object is changed and passed to update, which rewrites the row keyed by "r1"
        // instead of adding a second one.
        resume.status = Resume.REVIEWED;
        resume.comments = "good";
        Resume.update(resume);
        Resume stored = Resume.get("r1");
        assertEquals(Resume.REVIEWED, stored.status);
        assertEquals("good", stored.comments);
        assertEquals(1, Resume.getAll().size());

        Resume copy = reparcel(stored, Resume.CREATOR);
        assertEquals("r1", copy.resumeId);
        assertEquals(2, copy.totalPages);
    }

    @Test
    public void resumeServiceRoundTrip() {
        // One service is submitted and one is already confirmed. get takes either a payment id
        // alone or a resume id with a payment id.
        ResumeService.add(resumeService("r1", "p1", ResumeService.SUBMITTED));
        ResumeService.update(resumeService("r2", "p2", ResumeService.REVIEWED_CONFIRM));
        assertEquals(2, ResumeService.getAll().size());
        assertEquals("cv-r1", ResumeService.get("p1").resumeName);
        assertEquals("r2", ResumeService.get("r2", "p2").resumeId);
        // getConfirmReviewedResumes returns a list of confirmed services. getNotReviewedResumes
        // returns a single submitted service, or null once none is left.
        assertEquals("p2", ResumeService.getConfirmReviewedResumes().get(0).paymentId);
        assertEquals("p1", ResumeService.getNotReviewedResumes().paymentId);

        ResumeService confirmed = resumeService("r1", "p1", ResumeService.REVIEWED_CONFIRM);
        confirmed.reviewedCount = 1;
        // Moving "r1" to REVIEWED_CONFIRM leaves no submitted service, so the not-reviewed lookup
        // turns null and the confirmed list grows to two.
        ResumeService.update(confirmed);
        assertNull(ResumeService.getNotReviewedResumes());
        assertEquals(2, ResumeService.getConfirmReviewedResumes().size());

        ResumeService copy = reparcel(ResumeService.get("p1"), ResumeService.CREATOR);
        assertEquals("r1", copy.resumeId);
        assertEquals(ResumeService.REVIEWED_CONFIRM, copy.status);
    }
}
