/*
 * Tests the word detail screen, which pages through the static word list on NewMainActivity as
 * cards and marks words saved in the user table. For type 10 it fills an empty word from its
 * meaning, using the local dictionary or the server. Tests fill the list with words, add database
 * rows with insert, and start the screen with started. The list is reset after each test so it
 * cannot leak into the next one.
 */
package com.SyleNex.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.SyleNex.CATestCase;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.landingpage.NewMainActivity;
import com.helloenglish.b2b.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class SearchWordsCompleteDetailsTest extends CATestCase {

    @After
    public void forgetWords() {
        // mWordList is static, so without this reset one test's words would reach the next.
        NewMainActivity.mWordList = null;
    }

    private static void words(String... wordsAndMeanings) {
        // Replaces the whole static list with word and meaning maps built from pairs.
        NewMainActivity.mWordList = new ArrayList<>();
        for (int i = 0; i < wordsAndMeanings.length; i += 2) {
            HashMap<String, String> word = new HashMap<>();
            word.put("word", wordsAndMeanings[i]);
            word.put("meaning", wordsAndMeanings[i + 1]);
            NewMainActivity.mWordList.add(word);
        }
    }

    private void insert(String table, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        // try-with-resources closes the database helper right after the single insert.
        try (DatabaseInterface database = new DatabaseInterface(context)) {
            database.getWritableDatabase().insert(table, null, values);
        }
    }

    /**
     * Starts the screen and gives its window the focus, as the system does once it shows.
     */
    private SearchWordsCompleteDetails started(int position, int type) {
        Intent intent = new Intent(context, SearchWordsCompleteDetails.class)
                .putExtra("position", position).putExtra("isUserWords", true).putExtra("type", type);
        return Robolectric.buildActivity(SearchWordsCompleteDetails.class, intent).setup().windowFocusChanged(true).get();
    }

    private static WordFragment card(SearchWordsCompleteDetails screen, int page) {
        // Reads the pager adapter's fragments array by page; a slot can be null until that page is
        // built, which the waits check for.
        return ((SearchWordsCompleteDetails.TaskPagerAdapter) ((ViewPager) screen.findViewById(R.id.pager)).getAdapter()).fragments[page];
    }

    private static String text(WordFragment card, int id) {
        return ((TextView) card.getView().findViewById(id)).getText().toString();
    }

    /**
     * Starts a type-10 screen and waits until its lookup has built the pager.
     */
    private SearchWordsCompleteDetails lookedUp() throws Exception {
        SearchWordsCompleteDetails screen = started(0, 10);
        // Waits for both the adapter and the first card, then checks that the loading overlay is
        // hidden.
        assertTrue(idleUntil(() -> ((ViewPager) screen.findViewById(R.id.pager)).getAdapter() != null && card(screen, 0) != null));
        assertEquals(View.GONE, screen.findViewById(R.id.loading_layout).getVisibility());
        return screen;
    }

    @Test
    public void theWordsShowAsCardsFromTheGivenPositionWithSavedOnesMarked() throws Exception {
        words("good", "अच्छा", "book", "किताब");
        // The saved row stores the meaning URL-encoded. With it book is marked saved, while good
        // has no row and is not.
        insert(DatabaseInterface.USER_WORDS_TABLE, "word", "book", "meaning", URLEncoder.encode("किताब", "UTF-8"));
        SearchWordsCompleteDetails screen = started(1, 0);
        ViewPager pager = screen.findViewById(R.id.pager);
        // Waits for the card at the start position 1 to have its view.
        assertTrue(idleUntil(() -> card(screen, 1) != null && card(screen, 1).getView() != null));
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Page titles are the meanings.
        assertEquals("किताब", pager.getAdapter().getPageTitle(1));

        WordFragment shown = card(screen, 1);
        assertEquals("book", text(shown, R.id.word));
        assertEquals("किताब", text(shown, R.id.meaning));
        assertEquals(View.VISIBLE, shown.getView().findViewById(R.id.savedWord).getVisibility());
        assertEquals(View.VISIBLE, shown.getView().getVisibility());
        assertTrue(shown.getArguments().getBoolean("isUserWord"));
        WordFragment other = card(screen, 0);
        assertEquals(View.GONE, other.getView().findViewById(R.id.savedWord).getVisibility());
        // Only the current card is visible. The other stays INVISIBLE until the pager moves to it,
        // and then the first card turns invisible.
        assertEquals(View.INVISIBLE, other.getView().getVisibility());

        pager.setCurrentItem(0);
        assertEquals(View.VISIBLE, other.getView().getVisibility());
        assertEquals(View.INVISIBLE, shown.getView().getVisibility());

        // Clicking the header closes the screen.
        screen.findViewById(R.id.header).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void type10AsksTheServerForTheWordOfALatinText() throws Exception {
        // An empty word with a Latin meaning goes to the server as a reverse lookup in English.
        // The answer fills the word in the shared list and passes the server's data to the card.
        words("", "achha");
        SearchWordsCompleteDetails screen = lookedUp();
        assertEquals("good", NewMainActivity.mWordList.get(0).get("word"));
        assertEquals("good", text(card(screen, 0), R.id.word));
        assertEquals("adjective", new JSONObject(card(screen, 0).getArguments().getString("data")).getString("partOfSpeech"));
        JSONObject request = server.lastRequest("getWordDataNew");
        assertEquals("achha", request.getString("word"));
        assertEquals("true", request.getString("isReverse"));
        assertEquals("english", request.getString("language"));
    }

    @Test
    public void type10LooksOtherScriptsUpInTheLocalDictionaryFirst() throws Exception {
        // A Hindi dictionary row supplies the word water, with no server request.
        insert(DatabaseInterface.DICTIONARY_TABLE, "word", "पानी", "word_language", "hindi", "meaning", "water", "meaning_language", "english");
        words("", "पानी");
        lookedUp();
        assertEquals("water", NewMainActivity.mWordList.get(0).get("word"));
        assertNull(server.lastRequest("getWordDataNew"));
    }

    @Test
    public void type10KeepsTheTextWhenNoMeaningIsFound() throws Exception {
        // With no local row, the request carries no reverse flag, and when no meaning is found the
        // card keeps the original text.
        words("", "किताबें");
        SearchWordsCompleteDetails screen = lookedUp();
        assertFalse(server.lastRequest("getWordDataNew").has("isReverse"));
        assertEquals("किताबें", text(card(screen, 0), R.id.word));
    }

    @Test
    public void withoutAWordListTheScreenCloses() {
        // With mWordList null, as it is after each reset, the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(SearchWordsCompleteDetails.class).setup().get().isFinishing());
    }
}
