/*
 * Checks the search results adapter, which picks a row layout by each SearchUtil's Type and fills
 * it from the item's listItem map. The row helper builds items from a type and key-value pairs.
 * The tests call getView directly to inspect the views, and also test which rows are clickable,
 * whether views are reused across types, and clearing.
 */
package com.SyleNex.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.SyleNex.CATestCase;
import com.helloenglish.b2b.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class SearchIndexAdapterTest extends CATestCase {

    private static SearchUtil row(int type, String... fields) {
        SearchUtil item = new SearchUtil();
        item.Type = type;
        // Fields come in key-value pairs; an odd count throws on the last key.
        for (int i = 0; i < fields.length; i += 2) {
            item.listItem.put(fields[i], fields[i + 1]);
        }
        return item;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int shown(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    @Test
    public void eachRowTypeShowsItsFieldsAndHeadersAreNotClickable() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(host);
        ArrayList<SearchUtil> items = new ArrayList<>();
        // Type 6 rows are headers titled from questionText. Types 0 and 8 are lessons, and 8 shows
        // its image.
        items.add(row(6, "questionText", "Lessons"));
        items.add(row(0, "questionText", "Greetings"));
        items.add(row(8, "questionText", "Ordering food"));
        // Type 3 is a more row. Types 1 and 2 read level_text and meaning, and a meaning is shown
        // with only its first letter upper case, so gOOD becomes Good.
        items.add(row(3, "more lesson", "More lessons"));
        items.add(row(1, "level_text", "Level 2"));
        items.add(row(2, "meaning", "gOOD"));
        // Types 10 and 5 have no fields: 10 shows empty text, and 5 shows more_layout with its
        // text hidden.
        items.add(row(10));
        items.add(row(5));
        SearchIndexAdapter adapter = new SearchIndexAdapter(host, items);
        list.setAdapter(adapter);
        assertEquals(8, list.getCount());
        // 27 view types give the list a separate pool of recycled views for each Type value used.
        assertEquals(27, adapter.getViewTypeCount());

        View header = adapter.getView(0, null, list);
        assertEquals("Lessons", text(header, R.id.list_title));
        assertEquals(View.GONE, shown(header, R.id.listitemLayout));
        View plain = adapter.getView(1, null, list);
        assertEquals("Greetings", text(plain, R.id.lesson_title));
        assertEquals(View.GONE, shown(plain, R.id.itemImage));
        assertEquals(View.GONE, shown(plain, R.id.list_title));
        View withImage = adapter.getView(2, null, list);
        assertEquals("Ordering food", text(withImage, R.id.lesson_title));
        assertEquals(View.VISIBLE, shown(withImage, R.id.itemImage));
        View more = adapter.getView(3, null, list);
        assertEquals("More lessons", text(more, R.id.more));
        assertEquals(View.GONE, shown(more, R.id.listitemLayout));
        assertEquals("Level 2", text(adapter.getView(4, null, list), R.id.lesson_title));
        assertEquals("Good", text(adapter.getView(5, null, list), R.id.lesson_title));
        assertEquals("", text(adapter.getView(6, null, list), R.id.lesson_title));
        View empty = adapter.getView(7, null, list);
        assertEquals(View.GONE, shown(empty, R.id.more));
        assertEquals(View.VISIBLE, shown(empty, R.id.more_layout));

        // Header and type 5 rows cannot be clicked, and a row's view type equals its Type.
        assertFalse(adapter.isEnabled(0));
        assertTrue(adapter.isEnabled(1));
        assertFalse(adapter.isEnabled(7));
        assertEquals(6, adapter.getItemViewType(0));
    }

    @Test
    public void aRowOfAnotherTypeIsNotReusedAndAClearedListIsEmpty() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(host);
        ArrayList<SearchUtil> items = new ArrayList<>();
        items.add(row(6, "questionText", "Words"));
        items.add(row(9, "meaning", "a"));
        SearchIndexAdapter adapter = new SearchIndexAdapter(host, items);
        View header = adapter.getView(0, null, list);
        // A header view passed as convertView for a type 9 row is not reused, while a view of the
        // same type comes back as is. Type 9 also capitalises, so a becomes A.
        View word = adapter.getView(1, header, list);
        assertTrue(word != header);
        assertEquals("A", text(word, R.id.lesson_title));
        assertTrue(adapter.getView(1, word, list) == word);

        // Clearing the caller's list leaves the count at 2, so the adapter does not read the
        // passed list. Only clearAdapterData empties it, and refreshList with null keeps it empty.
        items.clear();
        assertEquals(2, adapter.getCount());
        adapter.clearAdapterData();
        assertEquals(0, adapter.getCount());
        adapter.refreshList(null);
        assertEquals(0, adapter.getCount());
    }
}
