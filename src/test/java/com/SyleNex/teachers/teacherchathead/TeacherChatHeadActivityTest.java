/*
 * Checks the webinar popup against the fake server. The open helper starts the popup and waits
 * until the webinar has loaded or the error layout shows. Tests edit the first stored webinar and
 * the user's credit balance before opening, to steer which path a press on the price button takes.
 * Depending on the case, that press leads to the details screen, the credit-shortfall dialog, the
 * payment options or a no-seat toast. Results are fed back with receiveResult, as the system would
 * deliver them. The fake server's stored balances and bookings then show what was charged and
 * booked.
 */
package com.SyleNex.teachers.teacherchathead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.SyleNex.CATestCase;
import com.SyleNex.purchase.CABuyCreditActivity;
import com.SyleNex.purchase.CAPaymentOptionActivity;
import com.google.android.youtube.player.YouTubePlayer;
import com.helloenglish.b2b.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The webinar popup: the webinar's details from the server, booking with credits, buying credits
 * when short, and the preview.
 */
public class TeacherChatHeadActivityTest extends CATestCase {

    private TeacherChatHeadActivity open(String id) throws Exception {
        Intent intent = new Intent(context, TeacherChatHeadActivity.class).putExtra("id", id);
        TeacherChatHeadActivity popup = Robolectric.buildActivity(TeacherChatHeadActivity.class, intent).setup().get();
        // A seatsLeft of 0 or more marks the webinar as loaded; the visible error layout covers an
        // id the server does not know. Callers can then read loaded fields at once.
        assertTrue(idleUntil(() -> popup.seatsLeft >= 0 || popup.findViewById(R.id.errorLayout).getVisibility() == View.VISIBLE));
        return popup;
    }

    private JSONObject webinar() throws Exception {
        // The fixture webinar that the server returns; changes made to it before open are what the
        // popup receives.
        return server.storedArray("webinars").getJSONObject(0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void webinarIsShownAndBookedWithEnoughCredits() throws Exception {
        // In the default fixture, the price of 500 equals the user's balance of 500, so the press
        // goes straight to the details screen.
        TeacherChatHeadActivity popup = open("W1");
        assertEquals("Speaking at interviews", text(popup, R.id.title));
        assertEquals("Rs.500", text(popup, R.id.priceButton));
        assertEquals("15", text(popup, R.id.capacity));
        assertEquals("4.6", text(popup, R.id.teacherRating));
        assertEquals(500f, popup.userCredits, 0);

        popup.priceButton.performClick();
        ShadowActivity.IntentForResult next = shadowOf(popup).getNextStartedActivityForResult();
        assertEquals(WebinarDetailsActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(500f, next.intent.getFloatExtra("price", 0), 0);
        assertEquals(500f, next.intent.getFloatExtra("totalCredits", 0), 0);
        assertEquals("Rs.", next.intent.getStringExtra("currency"));
        assertEquals("W1", next.intent.getStringExtra("id"));

        // The details screen shows what it is given; confirm books the seat for its credits.
        WebinarDetailsActivity details = Robolectric.buildActivity(WebinarDetailsActivity.class, next.intent).setup().get();
        assertEquals("Price: Rs.500", text(details, R.id.price));
        assertEquals("Your credits: 500", text(details, R.id.totalCredits));
        assertEquals("Duration: 60 min", text(details, R.id.duration));
        details.findViewById(R.id.confirm).performClick();
        assertTrue(idleUntil(details::isFinishing));
        // A balance of 500 less a price of 500 leaves 0, and the user's email is added to W1's
        // bookings.
        assertEquals(0, server.stored("credits").getDouble("member@acme.example"), 0);
        assertTrue(server.stored("webinarBookings").getJSONArray("W1").toString().contains("member@acme.example"));
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());

        // Passing back the details screen's result is what marks the popup as purchased and starts
        // the instructions page with the meeting link. That page is started through the
        // application, so it is read from the application's shadow.
        shadowOf(popup).receiveResult(next.intent, Activity.RESULT_OK, shadowOf(details).getResultIntent());
        assertEquals("Purchased", text(popup, R.id.priceButton));
        assertFalse(popup.priceButton.isEnabled());
        Intent instructions = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatHeadInstructionsPage.class.getName(), instructions.getComponent().getClassName());
        assertEquals("https://meet.example/w1", instructions.getStringExtra("url"));
    }

    @Test
    public void shortCreditsBuyCreditsFirstAndBookOnlyWhenBought() throws Exception {
        // Setting the country to "usa" makes the price show in dollars. The balance of 130 covers
        // only part of the price of 650, so the press opens the shortfall dialog instead of
        // booking.
        webinar().put("country", "usa").put("credits", "650");
        server.stored("credits").put("member@acme.example", 130);
        TeacherChatHeadActivity popup = open("W1");
        assertEquals("$10", text(popup, R.id.priceButton));

        // Partial credits: the dialog tells the shortfall, BUY NOW opens the credit purchase.
        popup.priceButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.titleText)).getText().toString().contains("8 more credits"));
        dialog.findViewById(R.id.positiveButton).performClick();
        ShadowActivity.IntentForResult buy = shadowOf(popup).getNextStartedActivityForResult();
        assertEquals(CABuyCreditActivity.class.getName(), buy.intent.getComponent().getClassName());

        // Billing answers cancelled: nothing is booked.
        Activity billing = Robolectric.buildActivity(CABuyCreditActivity.class, buy.intent).setup().get();
        assertTrue(billing.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(billing).getResultCode());
        shadowOf(popup).receiveResult(buy.intent, Activity.RESULT_CANCELED, null);
        assertNull(server.lastRequest("bookWebinar"));

        // Credits that were bought: the balance is read again and the seat booked.
        server.stored("credits").put("member@acme.example", 700);
        shadowOf(popup).receiveResult(buy.intent, Activity.RESULT_OK, null);
        assertTrue(idleUntil(() -> "Webinar has been booked".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("Purchased", text(popup, R.id.priceButton));
        assertEquals(50, server.stored("credits").getDouble("member@acme.example"), 0);

        // Opened again, the webinar is purchased.
        TeacherChatHeadActivity again = open("W1");
        // A fresh popup learns from the server that W1 is bought, including the meeting link.
        assertTrue(again.purchased);
        assertEquals("Purchased", text(again, R.id.priceButton));
        assertEquals("https://meet.example/w1", again.purchaseUrl);
    }

    @Test
    public void withNoCreditsInIndiaThePaymentOptionsOpenAndAnswerUnpaid() throws Exception {
        // With no credits and the default country, the press opens the payment options instead of
        // the shortfall dialog.
        server.stored("credits").put("member@acme.example", 0);
        TeacherChatHeadActivity popup = open("W1");
        popup.priceButton.performClick();
        Intent options = shadowOf(popup).getNextStartedActivity();
        assertEquals(CAPaymentOptionActivity.class.getName(), options.getComponent().getClassName());
        assertEquals("buy_credit", options.getStringExtra("productName"));
        assertEquals(webinar().getString("title"), options.getStringExtra("description"));
        shadowOf(popup).receiveResult(options, Activity.RESULT_CANCELED, null);
        assertNull(server.lastRequest("bookWebinar"));
        assertFalse("Purchased".equals(text(popup, R.id.priceButton)));
    }

    @Test
    public void noSeatLeftIsToldAndNothingStarts() throws Exception {
        // A capacity of 5 is shown as "0/5".
        webinar().put("capacity", "5");
        TeacherChatHeadActivity popup = open("W1");
        assertEquals("0/5", text(popup, R.id.capacity));
        server.stored("credits").put("member@acme.example", 0);
        // The balance is set to 0 both on the server and in the popup. Because 0 credits would
        // otherwise open the payment options, the empty start list shows that the seat check comes
        // first.
        popup.userCredits = 0;
        popup.priceButton.performClick();
        assertEquals("No seat available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(popup).getNextStartedActivity());
    }

    @Test
    public void previewPlaysOutsideOrReportsThePlayerMissing() throws Exception {
        // A bare id is played in the embedded player. The player view here always reports the
        // service missing, so a toast appears at open and a tap leaves the player hidden.
        webinar().put("video", "a1b2c3");
        TeacherChatHeadActivity popup = open("W1");
        assertEquals("Failed to Initialize!", ShadowToast.getTextOfLatestToast());
        popup.playLayout.performClick();
        assertEquals(View.GONE, popup.youtubeView.getVisibility());

        // A full URL is instead handed to an outside app through ACTION_VIEW.
        webinar().put("video", "https://video.example/w1.mp4");
        TeacherChatHeadActivity outside = open("W1");
        outside.playLayout.performClick();
        Intent view = shadowOf(outside).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://video.example/w1.mp4", view.getDataString());
    }

    @Test
    public void aRestoredPlayerPlaysThePreview() throws Exception {
        webinar().put("video", "a1b2c3");
        TeacherChatHeadActivity popup = open("W1");
        // A player that the YouTube service hands back restored, as after a rotation.
        List<String> calls = new ArrayList<>();
        // The proxy records each method called and returns null, which fits because every player
        // method is void.
        YouTubePlayer player = (YouTubePlayer) Proxy.newProxyInstance(YouTubePlayer.class.getClassLoader(), new Class<?>[]{YouTubePlayer.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
        // The player is handed over with wasRestored true. The count of two play calls covers this
        // handover and the tap together.
        popup.onInitializationSuccess(popup.youtubeView, player, true);
        popup.playLayout.performClick();
        assertEquals(View.VISIBLE, popup.youtubeView.getVisibility());
        assertEquals(2, Collections.frequency(calls, "play"));
    }

    @Test
    public void unknownWebinarShowsTheErrorLayout() throws Exception {
        // W9 is not stored, so the popup shows its error layout, though it still asked the server
        // for that id.
        TeacherChatHeadActivity popup = open("W9");
        assertEquals(View.VISIBLE, popup.findViewById(R.id.errorLayout).getVisibility());
        assertNotNull(server.lastRequest("getWebinarDataById"));
        assertEquals("W9", server.lastRequest("getWebinarDataById").getString("id"));
    }
}
