/*
 * Drives FeatureIntroScreen under Robolectric with one premium feature passed as the featureObject
 * extra, optionally together with an offerObject JSON string. start waits until the screen has
 * sent checkCourseAvailability, then idles once more so the answer gets handled. The tests set the
 * default time zone to pick either the international or the Indian price and payment path, and
 * restore the zone after each test. An unpaid payment result must leave featureStatus at 0 and
 * AD_FREE_USER unset. A feature the server lists among the user's purchases must instead finish
 * the screen with RESULT_OK and mark the row bought in the database.
 */
package com.SyleNex.course.advanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.widget.TextView;

import com.SyleNex.CATestCase;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.course.advanced.list.FeatureIntroScreen;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.PremiumListTable;
import com.SyleNex.purchase.CAPaymentActivity;
import com.SyleNex.purchase.CAPaymentOptionActivity;
import com.helloenglish.b2b.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.TimeZone;

public class FeatureIntroScreenTest extends CATestCase {
    /**
     * Captured when the test instance is constructed so that restoreZone can undo setDefault.
     * Without it, later tests would run in the London or Kolkata zone.
     */
    private final TimeZone savedZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    private static PremiumListTable feature() {
        PremiumListTable feature = new PremiumListTable();
        feature.featureName = "adfree";
        feature.featureTitle = "Ad free: forever";
        // The content holds a literal backslash followed by n; the screen must show it as a real
        // line break and drop the bold tags.
        feature.content = "<b>No ads</b>\\nin any lesson";
        feature.featurePrice = "99";
        feature.featureMrp = "199";
        feature.internationalPrice = "2";
        feature.internationalMrp = "4";
        feature.featureCurrency = "INR";
        feature.internationalCurrency = "$";
        feature.featureImageName = server.getHost() + "none.png";
        return feature;
    }

    private static FeatureIntroScreen start(String offer) throws InterruptedException {
        Intent intent = new Intent().putExtra("featureObject", feature());
        if (offer != null) {
            intent.putExtra("offerObject", offer);
        }
        FeatureIntroScreen screen = Robolectric.buildActivity(FeatureIntroScreen.class, intent).setup().get();
        assertTrue(idleUntil(() -> server.lastRequest("checkCourseAvailability") != null));
        // A condition that is never true with a bound of 1 just lets pending work run for that
        // bound.
        idleUntil(() -> false, 1);
        return screen;
    }

    @Test
    public void showsTheFeatureAndItsPaymentAnswersUnpaid() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
        FeatureIntroScreen screen = start(null);

        assertEquals("Ad free: forever", ((TextView) screen.findViewById(com.razorpay.R.id.title)).getText().toString());
        assertEquals("No ads\nin any lesson", ((TextView) screen.findViewById(com.razorpay.R.id.content)).getText().toString());
        CharSequence price = ((TextView) screen.findViewById(R.id.featurePrice)).getText();
        // International pricing puts the MRP 4 before the price 2 and derives the discount from
        // them: (4 − 2) / 4 gives 50% off. A non-breaking space sits between the currency and the
        // price.
        assertEquals("Buy for 4 $\u00A02 (50% off)", price.toString());
        StrikethroughSpan[] struck = ((Spanned) price).getSpans(0, price.length(), StrikethroughSpan.class);
        // The strikethrough span covers exactly the MRP "4" and nothing else.
        assertEquals("4", price.subSequence(((Spanned) price).getSpanStart(struck[0]), ((Spanned) price).getSpanEnd(struck[0])).toString());
        assertEquals("adfree", server.lastRequest("checkCourseAvailability").getString("courseName"));
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.buy).performClick();
        Intent payment = shadowOf(screen).getNextStartedActivity();
        assertEquals(CAPaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals("99", payment.getStringExtra("amount"));
        assertEquals("2", payment.getStringExtra("internationalAmount"));
        // The payment description is the feature title with its colon removed.
        assertEquals("Ad free forever", payment.getStringExtra("description"));

        ActivityController<CAPaymentActivity> billing = Robolectric.buildActivity(CAPaymentActivity.class, payment).setup();
        // The payment screen answers RESULT_CANCELED here, and feeding that result back checks
        // that an unpaid result unlocks nothing.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(billing.get()).getResultCode());
        shadowOf(screen).receiveResult(payment, shadowOf(billing.get()).getResultCode(), shadowOf(billing.get()).getResultIntent());
        assertFalse(screen.isFinishing());
        assertEquals(0, screen.featureObject.featureStatus);
        assertFalse(Preferences.get(context, "AD_FREE_USER", false));
    }

    @Test
    public void anIndianPriceWithAnOfferStrikesTheMrp() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        FeatureIntroScreen screen = start("{\"status\":\"true\",\"discount\":\"50\"}");
        CharSequence price = ((TextView) screen.findViewById(R.id.featurePrice)).getText();
        // With the offer, the shown price comes from the MRP rather than featurePrice: 199 × (1 −
        // 50/100) = 99.5.
        assertEquals("Buy for 199 INR\u00A099.5 (50% off)", price.toString());
        assertEquals(1, ((Spanned) price).getSpans(0, price.length(), StrikethroughSpan.class).length);

        // In India, buy goes to the payment options, which answer unpaid: nothing is unlocked.
        screen.findViewById(R.id.buy).performClick();
        Intent options = shadowOf(screen).getNextStartedActivity();
        assertEquals(CAPaymentOptionActivity.class.getName(), options.getComponent().getClassName());
        assertEquals("adfree", options.getStringExtra("productName"));
        shadowOf(screen).receiveResult(options, Activity.RESULT_CANCELED, null);
        assertFalse(screen.isFinishing());
        assertEquals(0, screen.featureObject.featureStatus);
        assertFalse(Preferences.get(context, "AD_FREE_USER", false));
    }

    @Test
    public void aFeatureTheUserOwnsIsMarkedBoughtAndReturned() throws Exception {
        // Adding adfree to this user's stored purchases makes the server report the feature as
        // already owned.
        server.stored("purchases").getJSONArray("member@acme.example").put("adfree");
        FeatureIntroScreen screen = start(null);

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        PremiumListTable returned = shadowOf(screen).getResultIntent().getParcelableExtra("featureObject");
        assertEquals(1, returned.featureStatus);
        assertEquals("adfree", returned.featureName);
        // Reading the premium_list row back confirms that status 1 was saved to the database, not
        // just returned in the result intent.
        try (Cursor row = new DatabaseInterface(context).getReadableDatabase().rawQuery(
                "SELECT feature_status FROM premium_list WHERE type = ? AND feature_name = ?", new String[]{"features", "adfree"})) {
            assertTrue(row.moveToFirst());
            assertEquals(1, row.getInt(0));
        }
    }
}
