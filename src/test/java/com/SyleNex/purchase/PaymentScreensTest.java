/*
 * Drives the payment-option and pay-with-credits screens through Robolectric. The tests check
 * which payment methods are offered for the device's time zone and currency, how coupon codes
 * lower a price or grant pro status, and how a credit balance pays for a product or leads to
 * buying more credits. Each test builds a screen from an intent made by course or product, clicks
 * rows or buttons, and waits with idleUntil for background work. It then reads started intents,
 * results, preferences and the requests the test server recorded. The default zone is swapped
 * before each test and restored after, so a test that picks another zone cannot leak it.
 */
package com.SyleNex.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.SyleNex.CATestCase;
import com.SyleNex.common.preferences.Preferences;
import com.helloenglish.b2b.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

/**
 * Jobs 4 and 5: the payment options with their coupons, and paying with credits.
 */
public class PaymentScreensTest extends CATestCase {

    /**
     * The zone in force before the test, kept so restoreTimeZone can put it back.
     * TimeZone.setDefault is JVM-wide, so a changed zone left behind would alter which options
     * later tests are offered.
     */
    private TimeZone timeZone;

    @Before
    public void india() {
        // The zone is saved before it is replaced because the option list depends on it: here the
        // list has two rows, while the New York zone set in a later test leaves one.
        timeZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
    }

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(timeZone);
    }

    /**
     * Extras for a course purchase. amount and eventPrice carry the same string, and the payment
     * package is non-empty, which the out-of-zone test clears to make the screen close.
     */
    private static Intent course(String amount) {
        return new Intent().putExtra("amount", amount).putExtra("productName", "grammar").putExtra("validity", "Course")
                .putExtra("paymentPackage", "com.sylenex.grammar").putExtra("eventPrice", amount);
    }

    private static String name(ListView list, int position) {
        // The adapter's items are maps, so the cast fails if a row of another type is ever added;
        // the name key is what the user sees on the row.
        return String.valueOf(((java.util.Map<?, ?>) list.getAdapter().getItem(position)).get("name"));
    }

    @Test
    public void optionsHandOffToStandInsThatAnswerUnpaid() throws Exception {
        CAPaymentOptionActivity activity = Robolectric.buildActivity(CAPaymentOptionActivity.class, course("499")).setup().get();
        ListView list = activity.findViewById(R.id.paymentList);
        // With the default zone set by india, two options are listed in this fixed order.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Paytm Wallet", name(list, 0));
        assertEquals("Debit / Credit card", name(list, 1));

        shadowOf(list).performItemClick(0);
        // The idle call with a condition that never holds only lets queued work from the click
        // run. Afterwards the screen must still be open with no result set, so an unpaid hand-off
        // is never reported as a success.
        idleUntil(() -> false, 1);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());

        shadowOf(list).performItemClick(1);
        // The card row starts the payment activity and passes the amount through unchanged, 499 in
        // and 499 out.
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(CAPaymentActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("razorPay", card.getStringExtra("paymentType"));
        assertEquals("499", card.getStringExtra("amount"));
        // A cancelled result from the payment activity must not close the options screen, so the
        // user can pick again.
        shadowOf(activity).receiveResult(card, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void outsideIndiaGooglePayNeedsAPackageAndCardACurrency() throws Exception {
        // Outside the Indian zone the list depends on the currency. With BRL and a payment package
        // only the first option is left, and it reports the country as outside.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        CAPaymentOptionActivity activity = Robolectric.buildActivity(CAPaymentOptionActivity.class,
                course("9").putExtra("currencyISO", "BRL")).setup().get();
        ListView list = activity.findViewById(R.id.paymentList);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Google Pay", name(list, 0));
        shadowOf(list).performItemClick(0);
        Intent google = shadowOf(activity).getNextStartedActivity();
        assertEquals("google", google.getStringExtra("paymentType"));
        assertEquals("outSide", google.getStringExtra("country"));

        // USD with a package offers only the card option instead.
        CAPaymentOptionActivity usd = Robolectric.buildActivity(CAPaymentOptionActivity.class,
                course("9").putExtra("currencyISO", "USD")).setup().get();
        assertEquals(1, ((ListView) usd.findViewById(R.id.paymentList)).getAdapter().getCount());
        assertEquals("Debit / Credit card", name(usd.findViewById(R.id.paymentList), 0));

        // With an empty package and an unknown currency no option applies, so the screen finishes
        // during setup.
        assertTrue(Robolectric.buildActivity(CAPaymentOptionActivity.class,
                course("9").putExtra("paymentPackage", "").putExtra("currencyISO", "XYZ")).setup().get().isFinishing());
    }

    private static void applyCoupon(CAPaymentOptionActivity activity, String code) throws Exception {
        ((EditText) activity.findViewById(R.id.couponBox)).setText(code);
        activity.findViewById(R.id.applyButton).performClick();
        // The progress bar leaving the visible state marks the end of the coupon request, so
        // callers may read the result right after.
        idleUntil(() -> activity.findViewById(R.id.progressBar).getVisibility() != android.view.View.VISIBLE);
    }

    @Test
    public void couponsLowerThePriceOrMakeTheUserPro() throws Exception {
        // A 500 course with SAVE20 becomes 400, shown in the title, with the coupon named as
        // applied.
        CAPaymentOptionActivity activity = Robolectric.buildActivity(CAPaymentOptionActivity.class, course("500")).setup().get();
        applyCoupon(activity, "SAVE20");
        assertEquals("Discounted Price is ₹400", ((TextView) activity.findViewById(R.id.paymentTitle)).getText().toString());
        assertEquals("SAVE20 Applied!", ((TextView) activity.findViewById(R.id.appliedCoupon)).getText().toString());
        // The coupon request for a course names the yearly plan; the credits test below checks
        // that its request carries no plan.
        assertEquals("yearly", server.lastRequest("applyDiscountCouponCode").getString("productPlan"));
        ListView list = activity.findViewById(R.id.paymentList);
        // After the discount the card row passes the lowered 400 and the coupon record id from the
        // server's answer, tying the payment to the coupon.
        shadowOf(list).performItemClick(1);
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals("400", card.getStringExtra("amount"));
        assertEquals("7", card.getStringExtra("couponCodeRecordId"));
        // The discount keeps the product's payment package.
        assertEquals("com.sylenex.grammar", card.getStringExtra("paymentPackage"));

        // Cancelling and then applying FLAT100 is checked by the title again, which again shows
        // 400 for this 500 course.
        activity.findViewById(R.id.cancelButton).performClick();
        applyCoupon(activity, "FLAT100");
        assertEquals("Discounted Price is ₹400", ((TextView) activity.findViewById(R.id.paymentTitle)).getText().toString());

        // A fresh screen, because PROYEAR grants pro status instead of a price: the screen
        // finishes with a success result and stores the pro flag and its expiry in preferences.
        CAPaymentOptionActivity pro = Robolectric.buildActivity(CAPaymentOptionActivity.class, course("500")).setup().get();
        applyCoupon(pro, "PROYEAR");
        assertTrue(pro.isFinishing());
        assertEquals("success", shadowOf(pro).getResultIntent().getStringExtra("payment"));
        assertTrue(Preferences.get(context, "IS_PRO_USER", false));
        assertEquals("2030-01-01", Preferences.get(context, "PRO_USER_VALID_TILL", ""));
    }

    @Test
    public void aBadCouponShowsTheServersText() throws Exception {
        CAPaymentOptionActivity activity = Robolectric.buildActivity(CAPaymentOptionActivity.class, course("500")).setup().get();
        // An unknown code shows the server's message as a toast, leaves the screen open and keeps
        // amount at the original 500.
        applyCoupon(activity, "NOPE");
        assertEquals("This coupon code is not valid", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals("500", activity.amount);
    }

    private static Intent product(String amount) {
        // Extras for a credit purchase. Unlike course, it has no payment package, validity or
        // event price.
        return new Intent().putExtra("amount", amount).putExtra("productName", "p1").putExtra("location", "test");
    }

    @Test
    public void enoughCreditsBuyTheProduct() throws Exception {
        CAPayWithCreditsActivity activity = Robolectric.buildActivity(CAPayWithCreditsActivity.class, product("300")).setup().get();
        // 300 is affordable: the screen finishes OK with the credit payment id and saves that id.
        // The stored balance falls to 200, so it started at 500 (500 - 300 = 200).
        assertTrue(idleUntil(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("CR1", shadowOf(activity).getResultIntent().getStringExtra("paymentId"));
        assertEquals("CR1", Preferences.get(context, "PAYMENT_ID", ""));
        assertEquals(200, server.stored("credits").getDouble("member@acme.example"), 0.001);
        assertEquals("1", server.storedArray("creditPurchases").getJSONObject(0).getString("isTestPayment"));
    }

    @Test
    public void tooFewCreditsAskToBuyMoreWhichStaysUnpaid() throws Exception {
        // 800 exceeds the 500 balance, so a dialog offers more credits. Its positive button opens
        // the options screen for 300.0, the 800 price minus the 500 balance, under the buy_credit
        // product.
        CAPayWithCreditsActivity activity = Robolectric.buildActivity(CAPayWithCreditsActivity.class, product("800")).setup().get();
        assertTrue(idleUntil(() -> activity.dialog != null && activity.dialog.isShowing()));
        activity.dialog.findViewById(R.id.positiveButton).performClick();
        Intent buy = shadowOf(activity).getNextStartedActivity();
        assertEquals(CAPaymentOptionActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("300.0", buy.getStringExtra("amount"));
        assertEquals("buy_credit", buy.getStringExtra("productName"));
        // Cancelling the credit purchase finishes this screen, and no credit purchase is recorded.
        shadowOf(activity).receiveResult(buy, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertEquals(0, server.storedArray("creditPurchases").length());

        // In another zone the dialog's negative button only closes the screen.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        CAPayWithCreditsActivity world = Robolectric.buildActivity(CAPayWithCreditsActivity.class, product("800")).setup().get();
        assertTrue(idleUntil(() -> world.dialog != null && world.dialog.isShowing()));
        world.dialog.findViewById(R.id.negativeButton).performClick();
        assertTrue(idleUntil(world::isFinishing));
    }

    @Test
    public void aCouponLowersTheCreditPrice() throws Exception {
        // 600 is above the balance, so the dialog appears. SAVE20 typed into it lowers the price
        // to 480, which the balance covers, and the purchase completes with that amount.
        CAPayWithCreditsActivity activity = Robolectric.buildActivity(CAPayWithCreditsActivity.class, product("600")).setup().get();
        assertTrue(idleUntil(() -> activity.dialog != null && activity.dialog.isShowing()));
        ((EditText) activity.dialog.findViewById(R.id.couponCode)).setText("SAVE20");
        activity.dialog.findViewById(R.id.applyButton).performClick();
        assertTrue(idleUntil(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(480, server.storedArray("creditPurchases").getJSONObject(0).getDouble("amount"), 0.001);
        // The credit coupon request carries no plan, unlike the yearly plan sent for a course.
        assertFalse(server.lastRequest("applyDiscountCouponCode").has("productPlan"));
    }
}
