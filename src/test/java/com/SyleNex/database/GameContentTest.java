/*
 * Tests DatabaseInterface's readers of SangriaContent and TacoContent rows. The tests cover the
 * values returned when nothing is saved, the content of one level, and the whole course joined for
 * organization 7.
 */
package com.SyleNex.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.SyleNex.CATestCase;
import com.SyleNex.database.entity.SangriaContent;
import com.SyleNex.database.entity.TacoContent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class GameContentTest extends CATestCase {

    private static JSONObject quizWord(String question) throws Exception {
        return new JSONObject().put("question", question).put("rightAnswer", "r").put("worngAnswer1", "w1").put("worngAnswer2", "w2");
    }

    @Test
    public void savedWordsAreReadPerLessonAndForTheWholeCourse() throws Exception {
        DatabaseInterface db = new DatabaseInterface(context);
        // With nothing saved, the course readers give "[]" and "", and the lesson readers give
        // null.
        assertEquals("[]", db.getLocalUserSangriaData(7));
        assertEquals("", db.getLocalUserTacoObject(7));
        assertNull(db.getLocalLessonSangriaData(1, 7));
        assertNull(db.getLocalLessonTacoObject(1, 7));

        // Level is accepted both as the text "2" and as the number 1. The third call saves level 1
        // again for organization 7, and the fourth goes to organization 0.
        SangriaContent.update(new JSONObject().put("Level", "2").put("SangriaWords", new JSONArray().put(quizWord("b"))), 7);
        SangriaContent.update(new JSONObject().put("Level", 1).put("SangriaWords", new JSONArray().put(quizWord("x"))), 7);
        SangriaContent.update(new JSONObject().put("Level", 1).put("SangriaWords", new JSONArray().put(quizWord("a"))), 7);
        SangriaContent.update(new JSONObject().put("Level", 1).put("SangriaWords", new JSONArray().put(quizWord("other"))), 0);
        TacoContent.update(new JSONObject().put("Level", 2).put("SpellathonWords", "lion^king of beasts"), 7);
        TacoContent.update(new JSONObject().put("Level", 1).put("SpellathonWords", "tiger^a big cat"), 7);

        assertEquals("a", db.getLocalLessonSangriaData(1, 7).getJSONArray("SangriaWords").getJSONObject(0).getString("question"));
        JSONArray course = new JSONArray(db.getLocalUserSangriaData(7));
        // The course array holds one word per level in level order, "a" then "b". So level 2,
        // saved first, still comes last, and the second save for level 1 replaced "x".
        assertEquals(2, course.length());
        assertEquals("a", course.getJSONObject(0).getString("question"));
        assertEquals("b", course.getJSONObject(1).getString("question"));
        assertEquals("lion^king of beasts", db.getLocalLessonTacoObject(2, 7).getString("SpellathonWords"));
        // Taco words of all levels are joined by "^" in level order, with level 1 first.
        assertEquals("tiger^a big cat^lion^king of beasts", db.getLocalUserTacoObject(7));
    }
}
