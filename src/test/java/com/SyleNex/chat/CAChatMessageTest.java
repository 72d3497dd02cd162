/*
 * Builds chat messages with the constructors, sends them through getJSONFormat and through a
 * Parcel, and compares the copies with the originals. Where equality would hide a field, it
 * compares getters instead. The equality cases show which differences count for regular, image and
 * quiz messages. The last test maps game-type strings to the broadcast screen classes that
 * getGameTypeClass returns, with an unknown type giving null.
 */
package com.SyleNex.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.SyleNex.CATestCase;
import com.SyleNex.chat.support.CAChatMessage;
import com.SyleNex.practice.listening.RetentionListeningGameBroadcast;
import com.SyleNex.practice.reading.ReadingComprehensionBroadcast;
import com.SyleNex.practice.speaknlearn.ConversationGameBroadcast;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The chat message's stored (JSON) and intent (Parcel) forms, its equality by type, and the game
 * screen of a game message.
 */
public class CAChatMessageTest extends CATestCase {

    /**
     * Every field but the game type is fixed: three options, correct index 1, 5 coins, file
     * "game.json" and game id "g1". This lets quiz("speaking") be compared with itself and varied
     * one field at a time.
     */
    private static CAChatMessage quiz(String gameType) {
        return new CAChatMessage("Pick one", "", CAChatMessage.MSG_TYPE_QUESTION_CHOOSE_4, "Which?",
                new String[]{"a", "b", "c"}, 1, true, 1000L, false, 3, gameType, 5, "game.json", "g1");
    }

    /**
     * The parcel's position is at the end after writing, so it is reset to 0 before
     * createFromParcel reads it. Without the reset, the read would start past the written data.
     * recycle() returns the parcel to the pool once the copy is made.
     */
    private static CAChatMessage throughParcel(CAChatMessage message) {
        Parcel parcel = Parcel.obtain();
        message.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        CAChatMessage copy = CAChatMessage.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void quizMessageSurvivesJsonAndParcel() throws Exception {
        CAChatMessage message = quiz("speaking");

        // Converting to a string and parsing back covers the textual round trip. A fresh quiz is
        // expected to read back as QUESTION_NOT_ANSWERED.
        CAChatMessage fromJson = new CAChatMessage(new JSONObject(message.getJSONFormat().toString()));
        assertEquals(message, fromJson);
        assertEquals(CAChatMessage.QUESTION_NOT_ANSWERED, fromJson.getUserAnswer());
        assertEquals("g1", fromJson.getGameId());

        // The parcel carries the game id and file.
        CAChatMessage fromParcel = throughParcel(message);
        // These fields are checked one by one, because the equality test below shows equals
        // ignores fields such as time and flags.
        assertEquals("Which?", fromParcel.getQuestion());
        assertEquals(3, fromParcel.getOptions().length);
        assertEquals(1, fromParcel.getCorrectIndex());
        assertEquals("g1", fromParcel.getGameId());
        assertEquals("game.json", fromParcel.getGameFile());
        assertEquals("speaking", fromParcel.getGameType());
        assertEquals(5, fromParcel.getGameCoins());
    }

    @Test
    public void regularMessageSurvivesJsonAndParcel() throws Exception {
        CAChatMessage message = new CAChatMessage("Hello", "", true, 2000L, true, false, "");
        // This passes the JSONObject itself, with no string step, to the constructor.
        CAChatMessage fromJson = new CAChatMessage(message.getJSONFormat());
        assertEquals("Hello", fromJson.getMessage());
        assertEquals(2000L, fromJson.getCreationTime());
        assertEquals(message, throughParcel(message));
    }

    @Test
    public void equalityFollowsTheMessageType() {
        CAChatMessage hello = new CAChatMessage("Hello", "", true, 1L, true, false, "");
        // The test expects "Hello" and "hello" to be equal even with other flags and times, while
        // "Bye" is not.
        assertEquals(hello, new CAChatMessage("hello", "", false, 9L, false, false, ""));
        assertNotEquals(hello, new CAChatMessage("Bye", "", true, 1L, true, false, ""));

        CAChatMessage image = new CAChatMessage("Look", "", CAChatMessage.MSG_TYPE_MEDIA_IMAGE, "a.png", 10, true, 1L, false);
        // The numbers 10 and 99, the flags and the times differ, yet the two are expected equal;
        // only the file name, a.png against b.png, separates the next pair.
        assertEquals(image, new CAChatMessage("Look", "", CAChatMessage.MSG_TYPE_MEDIA_IMAGE, "a.png", 99, false, 5L, true));
        assertNotEquals(image, new CAChatMessage("Look", "", CAChatMessage.MSG_TYPE_MEDIA_IMAGE, "b.png", 10, true, 1L, false));
        // Same text, another type: not the same message.
        assertNotEquals(hello, new CAChatMessage("Hello", "", CAChatMessage.MSG_TYPE_MEDIA_IMAGE, "a.png", 10, true, 1L, false));

        assertEquals(quiz("speaking"), quiz("speaking"));
        // Equal quizzes must give equal hash codes, so they behave as one key in hashed
        // collections.
        assertEquals(quiz("speaking").hashCode(), quiz("speaking").hashCode());
        CAChatMessage otherGame = new CAChatMessage("Pick one", "", CAChatMessage.MSG_TYPE_QUESTION_CHOOSE_4, "Which?",
                new String[]{"a", "b", "c"}, 1, true, 1000L, false, 3, "speaking", 5, "game.json", "g2");
        // This differs from quiz("speaking") only in its game id, "g2" against "g1".
        assertNotEquals(quiz("speaking"), otherGame);
    }

    @Test
    public void gameMessageNamesItsGameScreen() {
        // "speaking", "reading_comp" and "listening" each name a broadcast screen; "chess", which
        // none of them matches, gives null.
        assertEquals(ConversationGameBroadcast.class, quiz("speaking").getGameTypeClass());
        assertEquals(ReadingComprehensionBroadcast.class, quiz("reading_comp").getGameTypeClass());
        assertEquals(RetentionListeningGameBroadcast.class, quiz("listening").getGameTypeClass());
        assertNull(quiz("chess").getGameTypeClass());
    }
}
