/*
 * Checks the practice games grid: it holds nine tiles, the first reads "Vocab\ngame" with
 * difficulty EASY, and a click on tile i starts the game class at index i of games, with CLEAR_TOP
 * set. For the second and third tiles the test also builds the game from that very intent, to see
 * it open on its start screen in the expected mode; the back icon then finishes the list.
 */
package com.SyleNex.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.SyleNex.CATestCase;
import com.SyleNex.practice.adjectivegame.ChooseAdjectiveGame;
import com.SyleNex.practice.emphasis.ChooseEmphasisGame;
import com.SyleNex.practice.fastreading.ChooseFastReadingGame;
import com.SyleNex.practice.flipgame.ChooseFlipGame;
import com.SyleNex.practice.pronunciation.ChoosePronunciationGame;
import com.SyleNex.practice.sangria.SangriaGameNative;
import com.SyleNex.practice.succinct.ChooseSuccinctGame;
import com.SyleNex.practice.taco.JumbleBeeNative;
import com.SyleNex.practice.wordofthedaygame.ChooseWordOfTheDayGame;
import com.helloenglish.b2b.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GamesListNewTest extends CATestCase {

    @Test
    public void tilesOpenTheirGames() {
        GamesListNew list = Robolectric.buildActivity(GamesListNew.class).setup().get();
        GridView grid = list.findViewById(R.id.gameGridView);
        // The count of 9 matches the length of games, so the loop below clicks every tile.
        assertEquals(9, grid.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh tile for position 0.
        View tile = grid.getAdapter().getView(0, null, grid);
        assertEquals("Vocab\ngame", ((TextView) tile.findViewById(R.id.title)).getText().toString());
        assertEquals("EASY", ((TextView) tile.findViewById(R.id.difficulty)).getText().toString());

        Class<?>[] games = {ChooseWordOfTheDayGame.class, JumbleBeeNative.class, SangriaGameNative.class, ChooseFastReadingGame.class,
                ChooseEmphasisGame.class, ChooseFlipGame.class, ChooseSuccinctGame.class, ChooseAdjectiveGame.class, ChoosePronunciationGame.class};
        for (int i = 0; i < games.length; i++) {
            // A null view is passed, and the click is dispatched by position i alone.
            grid.performItemClick(null, i, 0);
            Intent intent = shadowOf(list).getNextStartedActivity();
            assertEquals(games[i].getName(), intent.getComponent().getClassName());
            // Masking with CLEAR_TOP checks that this flag is set without requiring any other flag
            // to be absent.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The JumbleBee intent must yield practice mode 1 and the Sangria intent game type 1;
            // each is checked by launching the game from the intent the list built.
            if (i == 1) {
                JumbleBeeNative bee = Robolectric.buildActivity(JumbleBeeNative.class, intent).setup().get();
                assertEquals(View.VISIBLE, bee.startScreenLayout.getVisibility());
                assertEquals(1, bee.practiceMode);
            } else if (i == 2) {
                SangriaGameNative quiz = Robolectric.buildActivity(SangriaGameNative.class, intent).setup().get();
                assertEquals(View.VISIBLE, quiz.startScreenLayout.getVisibility());
                assertEquals(1, quiz.gameType);
            }
        }

        list.findViewById(R.id.backIcon).performClick();
        assertTrue(list.isFinishing());
    }
}
