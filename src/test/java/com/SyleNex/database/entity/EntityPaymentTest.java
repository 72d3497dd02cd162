/*
 * Tests the payment-related entities AudioTest, EnglishTest, Payment, PaymentHistory, PayWithCash
 * and PremiumCourse. The tests cover inserts and updates, lookups and filters, marking rows as
 * syncing, and Parcel round trips through EntityContentTest.reparcel. The builders give each
 * object a payment id of "pay-" plus its key. Fresh builder objects are then passed to the
 * sync-status calls to name rows already stored.
 */
package com.SyleNex.database.entity;

import static com.SyleNex.database.entity.EntityContentTest.reparcel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.SyleNex.CATestCase;
import com.SyleNex.common.preferences.Preferences;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class EntityPaymentTest extends CATestCase {

    private static AudioTest audioTest(String testId) {
        AudioTest test = new AudioTest();
        test.testId = testId;
        test.paymentId = "pay-" + testId;
        test.score = 50;
        return test;
    }

    /**
     * completedOn ends in the length of the test id, so "1" and "22" get different values.
     */
    private static EnglishTest englishTest(String testId) {
        EnglishTest test = new EnglishTest();
        test.testId = testId;
        test.paymentId = "pay-" + testId;
        test.completedOn = "2024-01-0" + testId.length();
        return test;
    }

    /**
     * Each payment is active, with amount "10" and the given state.
     */
    private static Payment payment(String transId, String state) {
        Payment payment = new Payment();
        payment.transactionId = transId;
        payment.paymentId = "pay-" + transId;
        payment.amount = "10";
        payment.paymentState = state;
        payment.isActive = Payment.PAYMENT_ACTIVE;
        return payment;
    }

    private static PaymentHistory history(String transId, String product, int syncStatus) {
        PaymentHistory entry = new PaymentHistory();
        entry.transId = transId;
        entry.paymentId = "pay-" + transId;
        entry.product = product;
        entry.syncStatus = syncStatus;
        return entry;
    }

    @Test
    public void audioTestRoundTrip() {
        AudioTest.add(audioTest("1"));
        // An update for an unknown id inserts it, so two rows exist.
        AudioTest.update(audioTest("2"));
        assertEquals(2, AudioTest.get().size());

        AudioTest changed = audioTest("1");
        changed.score = 80;
        changed.testState = "done";
        // An update with an existing id replaces score and testState.
        AudioTest.update(changed);
        AudioTest stored = AudioTest.get("1");
        assertEquals(80, stored.score);
        assertEquals("done", stored.testState);

        AudioTest copy = reparcel(stored, AudioTest.CREATOR);
        assertEquals("1", copy.testId);
        assertEquals(80, copy.score);
    }

    @Test
    public void audioTestSyncingLeavesTheUnsyncedList() {
        AudioTest.add(audioTest("1"));
        AudioTest.add(audioTest("2"));
        AudioTest.add(audioTest("3"));
        // Fresh objects carrying ids 1 and 3 mark those rows as syncing, with status 2, which
        // takes them off the unsynced list.
        AudioTest.setSyncStatusSyncing(new ArrayList<>(Arrays.asList(audioTest("1"), audioTest("3"))));
        ArrayList<AudioTest> unsynced = AudioTest.getUnsyncedTests();
        assertEquals(1, unsynced.size());
        assertEquals("2", unsynced.get(0).testId);
        assertEquals(2, AudioTest.get("3").syncStatus);
    }

    @Test
    public void englishTestRoundTrip() {
        EnglishTest.add(englishTest("1"));
        EnglishTest.add(englishTest("22"));
        // A test whose score was never set reads back -1.
        assertEquals(-1, EnglishTest.get("1").score);
        // The expected order puts "22", whose completedOn ends in 2, before "1".
        assertEquals("22", EnglishTest.get().get(0).testId);

        EnglishTest changed = englishTest("1");
        changed.score = 7;
        EnglishTest.update(changed);
        assertEquals(7, EnglishTest.get("1").score);

        EnglishTest copy = reparcel(changed, EnglishTest.CREATOR);
        assertEquals("1", copy.testId);
        assertEquals(7, copy.score);
    }

    @Test
    public void englishTestSyncingLeavesTheUnsyncedList() {
        EnglishTest.add(englishTest("1"));
        EnglishTest.add(englishTest("22"));
        // Marking "22" as syncing sets its status to 2 and leaves "1" as the only unsynced test.
        EnglishTest.setSyncStatusSyncing(new ArrayList<>(Arrays.asList(englishTest("22"))));
        ArrayList<EnglishTest> unsynced = EnglishTest.getUnsyncedTests();
        assertEquals(1, unsynced.size());
        assertEquals("1", unsynced.get(0).testId);
        assertEquals(2, EnglishTest.get("22").syncStatus);
    }

    @Test
    public void paymentRoundTrip() {
        Payment.add(payment("t1", "1"));
        // The update inserts t2 because no row with that id exists yet.
        Payment.update(payment("t2", "0"));
        assertEquals(2, Payment.get().size());
        assertEquals("t2", Payment.getByPaymentId("pay-t2").transactionId);
        // Only t1 counts as pending: once t1 is made inactive the list is empty, while t2 with
        // state "0" stays active.
        assertEquals(1, Payment.getPendingTests().size());

        Payment changed = payment("t1", "1");
        changed.amount = "25";
        changed.isActive = Payment.PAYMENT_INACTIVE;
        Payment.update(changed);
        Payment stored = Payment.get("t1");
        assertEquals("25", stored.amount);
        assertTrue(Payment.getPendingTests().isEmpty());

        Payment copy = reparcel(stored, Payment.CREATOR);
        assertEquals("t1", copy.transactionId);
        assertEquals(Payment.PAYMENT_INACTIVE, copy.isActive);
    }

    @Test
    public void paymentSyncingLeavesTheUnsyncedList() {
        Payment.add(payment("t1", "1"));
        Payment.add(payment("t2", "1"));
        // Marking t1 as syncing sets its syncStatus to 2 and leaves t2 as the only unsynced
        // payment.
        Payment.setSyncStatusSyncing(new ArrayList<>(Arrays.asList(payment("t1", "1"))));
        ArrayList<Payment> unsynced = Payment.getUnsyncedPayment();
        assertEquals(1, unsynced.size());
        assertEquals("t2", unsynced.get(0).transactionId);
        assertEquals(2, Payment.get("t1").syncStatus);
    }

    @Test
    public void paymentHistoryRoundTrip() {
        PaymentHistory google = history("h1", "gold", PaymentHistory.NOT_SYNCED);
        // Only this row uses the Google gateway, so it alone is in the Google unsynced list. The
        // product filter finds it under "gold".
        google.gateWayName = PaymentHistory.GOOGLE_PAYMENT;
        google.billingOffer = "yes";
        PaymentHistory.add(google);
        PaymentHistory.add(history("h2", "silver", PaymentHistory.NOT_SYNCED));
        assertEquals(2, PaymentHistory.getUnsyncedPayment().size());
        assertEquals(1, PaymentHistory.getUnsyncedGooglePayment().size());
        assertEquals("h1", PaymentHistory.getPaymentPackage("gold").get(0).transId);

        google.paymentGateWayState = PaymentHistory.SUCCESS;
        google.paymentServerState = PaymentHistory.SUCCESS;
        // Setting both states to SUCCESS takes h1 off the unsynced list, even though its
        // syncStatus field is still NOT_SYNCED.
        PaymentHistory.update(google);
        PaymentHistory stored = PaymentHistory.get("h1");
        assertEquals(PaymentHistory.SUCCESS, stored.paymentServerState);
        assertEquals("yes", stored.billingOffer);
        assertEquals(1, PaymentHistory.getUnsyncedPayment().size());

        PaymentHistory copy = reparcel(stored, PaymentHistory.CREATOR);
        assertEquals("h1", copy.transId);
        assertEquals(PaymentHistory.SUCCESS, copy.paymentServerState);
    }

    @Test
    public void activePaymentPackagesAreTheProductsSyncedRows() {
        PaymentHistory.add(history("a", "gold", PaymentHistory.SYNCED));
        PaymentHistory.add(history("b", "gold", PaymentHistory.NOT_SYNCED));
        PaymentHistory.add(history("c", "silver", PaymentHistory.SYNCED));

        // Active packages are the product's SYNCED rows: "b" is not synced and "c" belongs to
        // another product. A product with no rows gives null.
        ArrayList<PaymentHistory> active = PaymentHistory.getActivePaymentPackages("gold");
        assertEquals(1, active.size());
        assertEquals("a", active.get(0).transId);
        assertEquals("a", PaymentHistory.getActivePaymentPackage("gold").transId);
        assertNull(PaymentHistory.getActivePaymentPackage("bronze"));
    }

    @Test
    public void payWithCashRoundTrip() {
        PayWithCash order = new PayWithCash();
        order.orderId = "o1";
        order.productName = "Course";
        order.address = "1 Main St";
        order.productStatus = PayWithCash.PENDING;
        PayWithCash.add(order);
        // Orders are looked up, updated and deleted by product name rather than order id.
        assertEquals("1 Main St", PayWithCash.get("Course").address);

        order.productStatus = PayWithCash.PURCHASED;
        PayWithCash.update(order);
        assertEquals(PayWithCash.PURCHASED, PayWithCash.get("Course").productStatus);
        assertEquals(1, PayWithCash.getAll().size());

        PayWithCash.deleteEntry("Course");
        assertNull(PayWithCash.get("Course"));

        PayWithCash copy = reparcel(order, PayWithCash.CREATOR);
        assertEquals("o1", copy.orderId);
        assertEquals(PayWithCash.PURCHASED, copy.productStatus);
    }

    @Test
    public void premiumCourseRoundTrip() throws Exception {
        PremiumCourse course = new PremiumCourse();
        course.organisationId = 12;
        course.courseId = 7;
        course.courseName = "Business";
        course.courseFromLanguage = "Hindi";
        course.courseToLanguageId = 1;
        course.courseStatus = PremiumCourse.NOT_PURCHASED;
        // Update inserts the course when it is new.
        PremiumCourse.update(course);
        // Lookups by organization use 12, while the language lookups go by course id 7.
        assertEquals("Business", PremiumCourse.get(12).courseName);
        assertEquals(7, PremiumCourse.getCourseId(12));
        assertEquals("Hindi", PremiumCourse.getFromLanguage(7));
        assertEquals(1, PremiumCourse.getToLanguageId(7));
        assertTrue(PremiumCourse.isAdvanceCourse(12));
        // The course counts as advanced but not as purchased while courseStatus is NOT_PURCHASED.
        assertFalse(PremiumCourse.isAdvanceCoursePurchased(12));

        // The stored details start out keyed by "12". After the purchased update, the test reads
        // them under the course id "7" with isPurchased 1.
        Preferences.put(context, "PREMIUM_COURSE_DETAILS", "{\"12\":{}}");
        course.courseStatus = PremiumCourse.PURCHASED;
        PremiumCourse.update(course);
        assertTrue(PremiumCourse.isAdvanceCoursePurchased(12));
        assertEquals(1, PremiumCourse.getPurchasedCourses().size());
        JSONObject details = new JSONObject(Preferences.get(context, "PREMIUM_COURSE_DETAILS", ""));
        assertEquals(1, details.getJSONObject("7").getInt("isPurchased"));

        assertEquals(1, PremiumCourse.getAll().size());
        // clearAllCourses removes every course row, leaving getAll empty.
        PremiumCourse.clearAllCourses();
        assertTrue(PremiumCourse.getAll().isEmpty());

        PremiumCourse copy = reparcel(course, PremiumCourse.CREATOR);
        assertEquals(12, copy.organisationId);
        assertEquals("Business", copy.courseName);
        // priority was never set here, yet the copy reports "1".
        assertEquals("1", copy.priority);
    }
}
