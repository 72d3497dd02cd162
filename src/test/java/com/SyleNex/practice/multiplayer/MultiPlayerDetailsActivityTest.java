/*
 * Tests the screen that pages through saved recent opponents. The list is written with
 * CAUtility.saveObject under a key that ends in the callFrom and gameType values the intent
 * passes, and the screen opens at the position the intent gives. The first test checks the pager
 * contents, the card shown and the positions returned when the screen finishes after its
 * transition. The second test checks that the screen closes during setup when nothing is saved.
 */
package com.SyleNex.practice.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.SyleNex.CATestCase;
import com.SyleNex.common.CAUtility;
import com.helloenglish.b2b.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The opponent cards: the saved recent opponents as swipeable cards.
 */
public class MultiPlayerDetailsActivityTest extends CATestCase {

    /**
     * Builds one opponent as the string map the screen reads; image is left empty, and wonPer is a
     * decimal string.
     */
    private static HashMap<String, String> opponent(String name, String code, String wonPer) {
        HashMap<String, String> map = new HashMap<>();
        map.put("name", name);
        map.put("helloCode", code);
        map.put("image", "");
        map.put("averageScore", "55");
        map.put("totalScore", "550");
        map.put("city", "Pune");
        map.put("country", "India");
        map.put("wonPer", wonPer);
        return map;
    }

    private Intent intent(int position) {
        return new Intent(context, MultiPlayerDetailsActivity.class).putExtra("extra_current_item_position", position)
                .putExtra("callFrom", "end").putExtra("gameType", "quizathon");
    }

    @Test
    public void showsSavedOpponentsFromThePositionAndReturnsPositionsOnBack() {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        list.add(opponent("ravi kumar", "R1", "66.7"));
        list.add(opponent("amit", "A1", "50"));
        // Saved before the activity is built, since the list is read while setup() runs.
        CAUtility.saveObject(context, list, "opponentRecentList_end_quizathon");

        ActivityController<MultiPlayerDetailsActivity> controller = Robolectric.buildActivity(MultiPlayerDetailsActivity.class, intent(1)).setup();
        MultiPlayerDetailsActivity activity = controller.get();
        // Idling lets the pager's fragments attach and create their views.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, activity.pagerAdapter.getCount());
        assertEquals(1, activity.viewPager.getCurrentItem());
        Fragment shown = activity.pagerAdapter.getCurrentDetailsFragment();
        // The card at the opening position is flagged as the first one shown, even though its
        // index is 1.
        assertTrue(shown.getArguments().getBoolean("isFirstFragment"));
        // The saved name is shown with its first letter capitalised.
        assertEquals("Amit", ((TextView) shown.getView().findViewById(R.id.detailsName)).getText().toString());
        // The decimal "66.7" arrives as the int 66, dropping the fraction without rounding.
        assertEquals(66, activity.pagerAdapter.getItem(0).getArguments().getInt("wonPer"));

        // Moves to the other card, so the current position now differs from the one the screen
        // opened at.
        activity.viewPager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Back on a screen opened from another one finishes it after its transition.
        ShadowActivity shadow = shadowOf(activity);
        activity.finishAfterTransition();
        shadowOf(Looper.getMainLooper()).idle();
        // The result reports where the screen opened (1) and where it was left (0).
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(1, shadow.getResultIntent().getIntExtra("extra_old_item_position", -1));
        assertEquals(0, shadow.getResultIntent().getIntExtra("extra_current_item_position", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closesWithNoSavedOpponents() {
        // Nothing is saved under this key here, so the screen finishes during setup.
        MultiPlayerDetailsActivity activity = Robolectric.buildActivity(MultiPlayerDetailsActivity.class, intent(0)).setup().get();
        assertTrue(activity.isFinishing());
    }
}
